/*
 * Shows a brief card for each OrderDetailsBean and reports which card was tapped. Binding builds
 * each card's text from the bean's fields and tags the card with the bean. onClick reads that tag
 * back and hands it to the optional OnRecyclerViewItemClickListener.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.OrderUncompletedPayInfoEntity;

public class ReceiveAdapter extends RecyclerView.Adapter<ReceiveAdapter.ViewHolder> implements View.OnClickListener {
    private List<OrderUncompletedPayInfoEntity.OrderDetailsBean> orderList;
    private OnRecyclerViewItemClickListener onItemClickListener = null;

    public ReceiveAdapter(List<OrderUncompletedPayInfoEntity.OrderDetailsBean> orderDetails) {
        orderList = orderDetails;
    }

    @Override
    public ReceiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_receive_brief, parent, false);
        view.setOnClickListener(this);
        return new ReceiveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiveAdapter.ViewHolder holder, int position) {
        OrderUncompletedPayInfoEntity.OrderDetailsBean orderInfo = orderList.get(position);
        // Cards are numbered from one: position 0 shows the label followed by 1.
        holder.orderReceiveTV.setText("运单" + (position + 1));
        // Each address is split on commas and its second part is shown, so both addresses need at
        // least one comma or the [1] index throws. For example, "a,b,c" yields b, and with "d,e"
        // as the other address the text is "b → e".
        holder.sendReceiveCityTV.setText(orderInfo.getSend_address().split(",")[1] + " → " + orderInfo.getReceive_address().split(",")[1]);
        // The price is prefixed with a full-width yuan sign and printed as getTo_price returns it.
        holder.toPriceTV.setText("￥" + orderInfo.getTo_price());
        // Ship number and weight are hints, so they show only while the TextView's text is empty.
        holder.orderNumTV.setHint("运单编号：" + orderInfo.getShip_no());
        holder.orderWeightTV.setHint("物品重量" + orderInfo.getWeight() + "kg");
        holder.itemView.setTag(orderInfo);
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until setOnItemClickListener is called.
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(view, (OrderUncompletedPayInfoEntity.OrderDetailsBean) view.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderReceiveTV;
        TextView sendReceiveCityTV;
        TextView toPriceTV;
        TextView orderNumTV;
        TextView orderWeightTV;

        public ViewHolder(View itemView) {
            super(itemView);
            orderReceiveTV = (TextView) itemView.findViewById(R.id.order_receive_TV);
            sendReceiveCityTV = (TextView) itemView.findViewById(R.id.sendReceiveCity_TV);
            toPriceTV = (TextView) itemView.findViewById(R.id.to_price_TV);
            orderNumTV = (TextView) itemView.findViewById(R.id.orderNum_TV);
            orderWeightTV = (TextView) itemView.findViewById(R.id.orderWeight_TV);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, OrderUncompletedPayInfoEntity.OrderDetailsBean bean);
    }
}
