/*
 * Binds a list of orders to a RecyclerView, with an extra footer row holding a progress bar.
 * getItemCount adds the footer slot, and getItemViewType marks that slot by its position just past
 * the last order. onCreateViewHolder and ViewHolder use that type to build either an order row or
 * the footer. Order rows carry their OrderBean as the view tag, which onClick passes to the
 * registered OnRecyclerViewItemClickListener.
 */
package pridania.user.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.model.bean.OrderBean;
import pridania.user.model.bean.enums.OrderStatus;
import pridania.user.utils.Log;

/**
 * The footer is an extra row after the orders, shown when the list size is a multiple of 10.
 */
public class OrderAllAdapter extends RecyclerView.Adapter<OrderAllAdapter.ViewHolder> implements View.OnClickListener {
    private final String TAG = "所有订单适配器";
    private final int TYPE_ITEM = 0;
    /**
     * Must equal the TYPE_FOOTER copy inside ViewHolder, which uses it to decide whether to look
     * up the progress bar.
     */
    private final int TYPE_FOOTER = 1;
    private List<OrderBean> orderList;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    public OrderAllAdapter(List<OrderBean> orderList) {
        this.orderList = orderList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The order layout is inflated first for every type and then replaced for the footer, so
        // footer rows are inflated twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_order, viewGroup, false);
        switch (viewType) {
            case TYPE_FOOTER:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_footer, viewGroup, false);
                break;
            default:
                break;
        }
        ViewHolder vh = new ViewHolder(view, viewType);
        // Order rows send clicks to onClick, which hands over the row's OrderBean tag; the footer
        // has no order.
        if (viewType == TYPE_ITEM) view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The footer row has no order to bind.
        if (getItemViewType(position) == TYPE_FOOTER) {
            Log.e(TAG, "viewType=" + TYPE_FOOTER);
            return;
        }
        OrderBean order = orderList.get(position);
        viewHolder.receiveAddressTV.setHint(order.getReceive_address());
        // The color is reset to the default on every bind because a recycled holder may still
        // carry the orange set for an earlier waitpayment order.
        viewHolder.myOrderStatusTV.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorButton));
        // Statuses are matched against the enum constants' toString values; getStatus must not
        // return null, since equals is called on its result.
        if (order.getStatus().equals(OrderStatus.process.toString())) {
            viewHolder.myOrderStatusTV.setText(OrderStatus.process.getChName());
        } else if (order.getStatus().equals(OrderStatus.waitpayment.toString())) {
            viewHolder.myOrderStatusTV.setText(OrderStatus.waitpayment.getChName());
            // Only the waitpayment status switches the status text to the orange hint color.
            viewHolder.myOrderStatusTV.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorHintOrange));
        } else if (order.getStatus().equals(OrderStatus.refund.toString())) {
            viewHolder.myOrderStatusTV.setText(OrderStatus.refund.getChName());
        } else if (order.getStatus().equals(OrderStatus.close.toString())) {
            viewHolder.myOrderStatusTV.setText(order.getStatus_text());
        }
        viewHolder.myOrderStatusTV.setText(order.getStatus_text());
        viewHolder.myOrderCreateAtTV.setHint(order.getAddtime());
        viewHolder.receiveNameTV.setText(order.getReceive_name());

        // This tag is what onClick reads to find the tapped order.
        viewHolder.itemView.setTag(order);
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, taps on order rows are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (OrderBean) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 orders, position 20 is the footer; with 15 orders no row is; an empty list has
        // no rows.
        return position == orderList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The size > 0 test matters because 0 % 10 is 0: without it an empty list would show a
        // lone footer. Otherwise any full multiple of ten, such as 10 or 30 orders, gets one extra
        // slot.
        return orderList.size() + (orderList.size() > 0 && orderList.size() % 10 == 0 ? 1 : 0);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ContentLoadingProgressBar footerLoadCLPB;
        private final int TYPE_FOOTER = 1;
        private TextView receiveNameTV;
        private TextView myOrderStatusTV;
        private TextView myOrderCreateAtTV;
        private TextView receiveAddressTV;

        /**
         * In a footer holder, the order TextView lookups return null when layout_footer lacks
         * those ids; onBindViewHolder returns for the footer before it uses them.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            receiveNameTV = (TextView) view.findViewById(R.id.receive_name_TV);
            myOrderCreateAtTV = (TextView) view.findViewById(R.id.myOrder_create_at_TV);
            receiveAddressTV = (TextView) view.findViewById(R.id.myOrder_receiveAddress_TV);
            myOrderStatusTV = (TextView) view.findViewById(R.id.myOrder_status_TV);
            // The progress bar is looked up only for footer holders; in order holders
            // footerLoadCLPB stays null.
            if (viewType == TYPE_FOOTER) {
                footerLoadCLPB = (ContentLoadingProgressBar) view.findViewById(R.id.footerLoad_CLPB);
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, OrderBean order);
    }
}
