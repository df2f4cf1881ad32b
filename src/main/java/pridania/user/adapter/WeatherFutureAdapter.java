/*
 * Binds each forecast day in the given list to one inflated item layout, writing the week, date,
 * day and night weather, temperature and wind strings into six text views. The view holder looks
 * up each view once when it is created, and onBindViewHolder only sets text, so no listeners or
 * state carry over between rows. The list is read through the reference passed in, so the caller
 * notifies the adapter after changing it.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.WeatherResultInfo;

/**
 * 未来几天天气，每天一列
 */
public class WeatherFutureAdapter extends RecyclerView.Adapter<WeatherFutureAdapter.ViewHolder> {
    private List<WeatherResultInfo.WeatherInfo.FutureBean> futures;

    public WeatherFutureAdapter(List<WeatherResultInfo.WeatherInfo.FutureBean> futures) {
        this.futures = futures;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather_future, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView passes a position below getItemCount, so the get stays in range as long as
        // the list is not changed without notifying.
        WeatherResultInfo.WeatherInfo.FutureBean future = futures.get(position);
        holder.weekTV.setText(future.getWeek());
        holder.dateTV.setText(future.getDate());
        holder.dayTimeTV.setText(future.getDayTime());
        holder.nightTV.setText(future.getNight());
        holder.temperatureTV.setText(future.getTemperature());
        holder.windTV.setText(future.getWind());
    }

    @Override
    public int getItemCount() {
        return futures.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView weekTV;
        private TextView dateTV;
        private TextView dayTimeTV;
        private TextView nightTV;
        private TextView temperatureTV;
        private TextView windTV;

        /**
         * Each findViewById runs once per holder; an id missing from item_weather_future gives
         * null and fails at the first setText.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            weekTV = (TextView) itemView.findViewById(R.id.future_week_TV);
            dateTV = (TextView) itemView.findViewById(R.id.future_date_TV);
            dayTimeTV = (TextView) itemView.findViewById(R.id.future_dayTime_TV);
            nightTV = (TextView) itemView.findViewById(R.id.future_night_TV);
            temperatureTV = (TextView) itemView.findViewById(R.id.future_temperature_TV);
            windTV = (TextView) itemView.findViewById(R.id.future_wind_TV);
        }
    }
}
