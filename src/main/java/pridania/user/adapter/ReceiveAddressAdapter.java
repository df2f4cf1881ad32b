/*
 * Shows one row per order detail bean with the receiver's name, phone, joined address, weight and
 * ship number, and sends clicks to one listener. onCreateViewHolder makes the adapter the click
 * handler for both the row and its button. onBindViewHolder stores the bound bean as the tag of
 * both views, and onClick reads that tag back and passes it with the clicked view to the listener.
 * The adapter reads the caller's list directly, so the caller must notify it after changing that
 * list.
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

/**
 * 等待快递员界面的收件人列表，每行带一个删除按钮（editAddress_BT）
 */
public class ReceiveAddressAdapter extends RecyclerView.Adapter<ReceiveAddressAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Holds the list passed to the constructor, not a copy; getItemCount and onBindViewHolder read
     * it at call time.
     */
    private List<OrderUncompletedPayInfoEntity.OrderDetailsBean> receiveList;
    /**
     * Null until setOnItemClickListener is called; onClick checks for null, so clicks before then
     * are dropped.
     */
    private OnRecyclerViewItemClickListener onItemClickListener = null;

    public ReceiveAddressAdapter(List<OrderUncompletedPayInfoEntity.OrderDetailsBean> receiveList) {
        this.receiveList = receiveList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receive_address, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // 整行和按钮都回调，调用方按 view.getId() 区分
        view.setOnClickListener(this);
        holder.editAddressBT.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderUncompletedPayInfoEntity.OrderDetailsBean orderDetails = receiveList.get(position);
        holder.receiveNameTV.setText(orderDetails.getReceive_name());
        holder.receivePhoneTV.setText(orderDetails.getReceive_tel());
        // The two address parts are joined with one space; a null part becomes the text "null"
        // through string concatenation.
        holder.receiveAddressTV.setText(orderDetails.getReceive_address() + " " + orderDetails.getReceive_address_detail());
        // Weight and ship number are set as hints, so they show only while the view has no text; a
        // weight of 3 shows as "3KG".
        holder.weightTV.setHint(orderDetails.getWeight() + "KG");
        holder.shipNoTV.setHint(orderDetails.getShip_no());
        holder.itemView.setTag(orderDetails);
        holder.editAddressBT.setTag(orderDetails);
    }

    @Override
    public int getItemCount() {
        return receiveList.size();
    }

    @Override
    public void onClick(View view) {
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(view, (OrderUncompletedPayInfoEntity.OrderDetailsBean) view.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView receiveNameTV;
        private TextView receivePhoneTV;
        private TextView receiveAddressTV;
        private TextView weightTV;
        private TextView shipNoTV;
        private Button editAddressBT;

        public ViewHolder(View itemView) {
            super(itemView);
            receiveNameTV = (TextView) itemView.findViewById(R.id.contactName_TV);
            receivePhoneTV = (TextView) itemView.findViewById(R.id.contactPhone_TV);
            receiveAddressTV = (TextView) itemView.findViewById(R.id.contactAddress_TV);
            weightTV = (TextView) itemView.findViewById(R.id.orderDetail_weight_TV);
            shipNoTV = (TextView) itemView.findViewById(R.id.orderDetail_shipNo_TV);
            editAddressBT = (Button) itemView.findViewById(R.id.editAddress_BT);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, OrderUncompletedPayInfoEntity.OrderDetailsBean orderDetails);
    }
}
