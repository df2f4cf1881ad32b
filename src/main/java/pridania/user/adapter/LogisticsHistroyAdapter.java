/*
 * Lists earlier tracking lookups, one row per LogisticsHistroyInfo showing its tracking number as
 * hint text. Row clicks pass the item stored in the row tag to the registered listener. Like the
 * coupon list, it marks the last row as a footer type when the count is a multiple of ten, but
 * every row uses the same layout.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.LogisticsHistroyInfo;

/**
 * Description:   运单历史的Adapter
 */
public class LogisticsHistroyAdapter extends RecyclerView.Adapter<LogisticsHistroyAdapter.ViewHolder> implements View.OnClickListener{

    private List<LogisticsHistroyInfo> histroyInfos;
    private OnItemClickListener onItemClickListener = null;
    /**
     * Values returned by getItemViewType; onCreateViewHolder inflates the same row whatever the
     * type.
     */
    private final int TYPE_ITEM = 0, TYPE_FOOTER = 1;

    public LogisticsHistroyAdapter(List<LogisticsHistroyInfo> histroyInfos) {
        this.histroyInfos = histroyInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_histroy,parent,false);
        rootView.setOnClickListener(this);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LogisticsHistroyInfo histroyInfo= histroyInfos.get(position);
        // Shown through setHint, so the number takes the hint colour.
        holder.shipNOTV.setHint(histroyInfo.getTrack_no());
        holder.itemView.setTag(histroyInfo);

    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 items make position 9 TYPE_FOOTER; 9 or 11 items give no footer.
        return (position + 1) == getItemCount() && getItemCount() % 10 == 0 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return histroyInfos.size();
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while no listener is set.
        if(onItemClickListener!=null){
            onItemClickListener.onItemClick(view, (LogisticsHistroyInfo) view.getTag());
        }
    }

    /**
     * Holds the single tracking-number view of a history row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView shipNOTV;

        public ViewHolder(View itemView) {
            super(itemView);
            shipNOTV= (TextView)itemView.findViewById(R.id.logisticsHistroy_shipNO_TV);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, LogisticsHistroyInfo histroyInfo);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

}
