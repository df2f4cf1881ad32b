/*
 * Shows a list of OrderDetailsBean entries, one item_order_detail row each, and reports row taps.
 * Each row is tagged with its bean during binding. The adapter is registered as every row's click
 * listener and passes that tag to the optional OnRecyclerViewItemClickListener.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.OrderUncompletedPayInfoEntity;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> implements View.OnClickListener {
    private List<OrderUncompletedPayInfoEntity.OrderDetailsBean> orderDetailList;
    private OnRecyclerViewItemClickListener onItemClickListener = null;

    public OrderDetailAdapter(List<OrderUncompletedPayInfoEntity.OrderDetailsBean> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped when no listener has been set.
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(view, (OrderUncompletedPayInfoEntity.OrderDetailsBean) view.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // One shared listener, this adapter, serves all rows; the tapped row's tag tells it which
        // bean was tapped.
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderUncompletedPayInfoEntity.OrderDetailsBean orderDetails = orderDetailList.get(position);
        // The edit button is hidden on every bind, so rows from this adapter never show it.
        holder.editAddressBT.setVisibility(View.GONE);
        // The contact-type label is the same fixed text for every row.
        holder.receiveTypeTV.setText("收件人");
        holder.receiveNameTV.setText(orderDetails.getReceive_name());
        holder.receivePhoneTV.setText(orderDetails.getReceive_tel());
        // Address and address detail are joined with one space; Java string concatenation writes a
        // null part as the text null.
        holder.receiveAddressTV.setText(orderDetails.getReceive_address() + " " + orderDetails.getReceive_address_detail());
        // The weight gets a KG suffix, so a weight of 3 gives the hint 3KG. Weight and ship number
        // are set as hints, which show only while the TextView's text is empty.
        holder.weightTV.setHint(orderDetails.getWeight() + "KG");
        holder.shipNoTV.setHint(orderDetails.getShip_no());
        holder.itemView.setTag(orderDetails);
    }

    @Override
    public int getItemCount() {
        return orderDetailList.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView receiveTypeTV;
        private TextView receiveNameTV;
        private TextView receivePhoneTV;
        private TextView receiveAddressTV;
        private TextView weightTV;
        private TextView shipNoTV;
        /**
         * The cast must match the type of editAddress_BT in the layout.
         */
        private Button editAddressBT;

        public ViewHolder(View itemView) {
            super(itemView);
            editAddressBT = (Button) itemView.findViewById(R.id.editAddress_BT);
            receiveTypeTV = (TextView) itemView.findViewById(R.id.contactType_TV);
            receiveNameTV = (TextView) itemView.findViewById(R.id.contactName_TV);
            receivePhoneTV = (TextView) itemView.findViewById(R.id.contactPhone_TV);
            receiveAddressTV = (TextView) itemView.findViewById(R.id.contactAddress_TV);
            weightTV = (TextView) itemView.findViewById(R.id.orderDetail_weight_TV);
            shipNoTV = (TextView) itemView.findViewById(R.id.orderDetail_shipNo_TV);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, OrderUncompletedPayInfoEntity.OrderDetailsBean orderDetails);
    }
}
