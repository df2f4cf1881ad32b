/*
 * Shows current weather and a horizontal list of coming days. It takes an optional first snapshot
 * from the "weatherInfo" extra, then refreshes through WeatherPresenterImpl, which reports back
 * through getWeatherSuccess or getWeatherFail. The futures list is shared with
 * WeatherFutureAdapter, so new forecasts are copied into it in place and the adapter is notified.
 * A query runs when the activity starts or restarts and when the user pulls to refresh, and both
 * callbacks end the refresh spinner. Without an initial snapshot, the title shows a loading text
 * until a usable response arrives.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.WeatherFutureAdapter;
import pridania.user.model.bean.WeatherResultInfo;
import pridania.user.presenter.WeatherPresenterImpl;
import pridania.user.utils.Toast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 天气预报界面
 */
@ContentView(R.layout.activity_weather)
public class WeatherActivity extends BaseActivity implements WeatherPresenterImpl.WeatherListener {

    @ViewInject(R.id.weather_temperature_TV)
    private TextView temperatureTV;// 温度

    @ViewInject(R.id.weather_wind_TV)
    private TextView windTV;// 风力

    @ViewInject(R.id.weather_humidity_TV)
    private TextView humidityTV;// 湿度

    @ViewInject(R.id.weather_airCondition_TV)
    private TextView airConditionTV;// 空气

    @ViewInject(R.id.weather_future_RV)
    private RecyclerView weatherFutureRV;// 未来天气预告

    @ViewInject(R.id.tvRight) private TextView tvRight;

    @ViewInject(R.id.weatherh_update_RL)// 更新天气
    private SwipeRefreshLayout updateWeatherRL;

    private WeatherResultInfo.WeatherInfo weatherInfo;

    private WeatherPresenterImpl weatherPresenter;

    private WeatherFutureAdapter weatherFutureAdapter;

    private List<WeatherResultInfo.WeatherInfo.FutureBean> futures;// 以后几天的天气


    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "天气预报界面";
    }

    @Override
    protected void initVariable() {

        weatherPresenter = new WeatherPresenterImpl(this);

        weatherInfo = (WeatherResultInfo.WeatherInfo) getIntent().getSerializableExtra("weatherInfo");
        futures = new ArrayList<>();

        // When the extra carries a forecast, futures becomes that list itself rather than a copy,
        // and the adapter below is built on it.
        if (weatherInfo != null && weatherInfo.getFuture()!=null) {// 未来天气
            futures = weatherInfo.getFuture();
        }

        weatherFutureAdapter = new WeatherFutureAdapter(futures);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        weatherFutureRV.setLayoutManager(layoutManager);
        weatherFutureRV.setHasFixedSize(true);
        weatherFutureRV.setAdapter(weatherFutureAdapter);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);

        // updateWeather dereferences weatherInfo, so it is called here only when a snapshot came
        // with the intent.
        if (weatherInfo != null) {// 第一次初始化就传递过来天气
            updateWeather();
        } else {
            setTitle("获取天气中");
        }

        updateWeatherRL.setColorSchemeResources(R.color.colorHintOrange, R.color.colorButton);
        updateWeatherRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                weatherPresenter.queryWeather();// 刷新天气
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        weatherPresenter.queryWeather();// 刷新天气
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        weatherPresenter.queryWeather();// 刷新天气
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
    }


    @Override
    public void getWeatherSuccess(WeatherResultInfo.WeatherInfo weatherInfo) {
        // A response is applied only when it has at least one future day; otherwise the previous
        // display stays as it was. The list is cleared and refilled rather than replaced, because
        // the adapter keeps the original list reference.
        if (weatherInfo != null && weatherInfo.getFuture() != null&& weatherInfo.getFuture().size() > 0) {
            futures.clear();
            futures.addAll(weatherInfo.getFuture());
            weatherFutureAdapter.notifyDataSetChanged();

            this.weatherInfo = weatherInfo;
            updateWeather();
        }

        // Stops the pull-to-refresh spinner. For queries started from onStart or onRestart without
        // a pull, the layout is not refreshing and this step is skipped.
        if (updateWeatherRL.isRefreshing()) {
            updateWeatherRL.setRefreshing(false);
        }
    }

    @Override
    public void getWeatherFail(String msg, int errorCode) {
        // A failure leaves the displayed weather unchanged; only a non-empty message is shown.
        if (!TextUtils.isEmpty(msg)) {
            Toast.showShort(context,msg);
        }
        if (updateWeatherRL.isRefreshing()) {
            updateWeatherRL.setRefreshing(false);
        }
    }

    private void updateWeather() {
        // City and condition are joined by a tab in the title, and the other fields are shown as
        // the presenter supplied them.
        setTitle(weatherInfo.getCity() + "\t" + weatherInfo.getWeather());
        temperatureTV.setText(weatherInfo.getTemperature());
        windTV.setText(weatherInfo.getWind());
        humidityTV.setText(weatherInfo.getHumidity());
        airConditionTV.setText("空气：" + weatherInfo.getAirCondition());
    }
}
