/*
 * Lists cancellation reasons as a single-choice list and reports the chosen reason's text. The
 * selection is kept in two places that must stay in step: each CancelReason's selected flag, which
 * onBindViewHolder copies to its row, and selectedPos, the index of the current choice. The
 * RecyclerView passed in is used to reach the previously selected row directly when it is on
 * screen.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.OrderCancelReasonEntity;

public class OrderCancelAdapter extends RecyclerView.Adapter<OrderCancelAdapter.LinearViewHolder> {
    private List<OrderCancelReasonEntity.CancelReason> cancelReasons;
    private OnItemClickListener onItemClickListener;
    private RecyclerView reasonRV;
    /**
     * Starts at 0, so the first tap clears the first reason's flag whether or not it was set.
     */
    private int selectedPos;

    public static class LinearViewHolder extends RecyclerView.ViewHolder {
        public TextView reasonCB;

        public LinearViewHolder(View itemView) {
            super(itemView);
            reasonCB = (TextView) itemView.findViewById(R.id.cancelReason_CB);
        }
    }

    public OrderCancelAdapter(List<OrderCancelReasonEntity.CancelReason> cancelReasons, RecyclerView reasonRV) {
        this.cancelReasons = cancelReasons;
        this.reasonRV = reasonRV;
    }

    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancel_reason, parent, false);
        return new LinearViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LinearViewHolder holder, final int position) {
        final OrderCancelReasonEntity.CancelReason reason = cancelReasons.get(position);
        holder.reasonCB.setText(reason.getReason());
        holder.reasonCB.setSelected(reason.isSelected());
        holder.reasonCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearViewHolder selectedVH = (LinearViewHolder) reasonRV.findViewHolderForLayoutPosition(selectedPos);
                // When the old row is visible, its view is cleared at once; when it is off screen,
                // notifyItemChanged makes it rebind later from the cleared model flag.
                if (selectedVH != null) {
                    selectedVH.reasonCB.setSelected(false);
                } else {
                    notifyItemChanged(selectedPos);
                }
                // For example, with reason 0 selected and a tap on row 3: row 0's flag and view
                // are cleared, selectedPos becomes 3, row 3 is flagged and shown selected, and the
                // listener gets row 3's text.
                cancelReasons.get(selectedPos).setSelected(false);
                selectedPos = position;
                reason.setSelected(true);
                holder.reasonCB.setSelected(true);
                // There is no null check here, so setOnItemClickListener must be called before any
                // tap.
                onItemClickListener.onItemClick(v, reason.getReason());
            }
        });

        holder.itemView.setTag(reason);
    }

    @Override
    public int getItemCount() {
        return cancelReasons.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String reason);
    }
}
