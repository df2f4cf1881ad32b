/*
 * Draws a shipment's tracking events as a vertical timeline, one row per LogisticsBean. The row's
 * position sets the look: the first row hides the connector above it and gets an orange dot and
 * orange text, the last row hides the connector below it, and every other row uses grey. Row
 * clicks pass the bound LogisticsBean from the view tag to the registered listener.
 */
package pridania.user.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.LogisticsBean;

public class LogisticDetailAdapter extends RecyclerView.Adapter<LogisticDetailAdapter.ViewHolder> implements View.OnClickListener {
    private List<LogisticsBean> logisticsList;
    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Needed to resolve colour resources through ContextCompat when binding.
     */
    private Context context;
    public LogisticDetailAdapter(List<LogisticsBean> logisticsList,Context context) {
        this.logisticsList = logisticsList;
        this.context=context;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener!=null){
            onItemClickListener.onItemClick(v, (LogisticsBean)v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_detail,parent,false);
        ViewHolder vh=new ViewHolder(rootView);
        rootView.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LogisticsBean logistics=logisticsList.get(position);
        // INVISIBLE rather than GONE keeps the space, so the dot stays aligned with rows that show
        // both connector lines.
        holder.topView.setVisibility(position==0?View.INVISIBLE:View.VISIBLE);
        // Only the first item is highlighted; with one item it gets the orange dot and both
        // connectors hidden.
        holder.centerView.setBackgroundResource(position==0?R.drawable.bg_round_orange:R.drawable.bg_round_grey);
        holder.bottomView.setVisibility((position+1)==getItemCount()?View.INVISIBLE:View.VISIBLE);
        // Each space becomes a line break, so a value such as "A B" shows as "A" over "B" in the
        // narrow time column.
        holder.logisticsTimeTV.setHint(logistics.getTime().replace(" ","\r\n"));
        // Set on every bind because rows are recycled; otherwise a reused first row would keep
        // orange text elsewhere.
        holder.logisticsContextTV.setHintTextColor(position==0? ContextCompat.getColor(context,R.color.colorHintOrange):ContextCompat.getColor(context,R.color.textHintColor));
        holder.logisticsContextTV.setHint(logistics.getStatusContext());
        // The tag is how onClick finds which event was tapped.
        holder.itemView.setTag(logistics);
    }

    @Override
    public int getItemCount() {
        return logisticsList.size();
    }

    /**
     * Holds the two connector lines, the dot and the two text views of a timeline row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View topView, centerView,bottomView;
        private TextView logisticsTimeTV;
        private TextView logisticsContextTV;
        public ViewHolder(View itemView) {
            super(itemView);
            topView=itemView.findViewById(R.id.logisticsDetail_top_V);
            centerView=itemView.findViewById(R.id.logisticsDetail_center_V);
            bottomView=itemView.findViewById(R.id.logisticsDetail_bottom_V);
            logisticsTimeTV=(TextView)itemView.findViewById(R.id.logisticsDetail_time_TV);
            logisticsContextTV=(TextView)itemView.findViewById(R.id.logisticsDetail_context_TV);
        }
    }

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View v, LogisticsBean logistics);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

}
