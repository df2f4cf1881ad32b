/*
 * Binds coupons to RecyclerView rows showing amount, caption, threshold text and expiry. Its
 * view-type rule marks the last row as a footer when the item count is a multiple of ten, though
 * every row is inflated from the same coupon layout. Row clicks pass the CouponEntity stored in
 * the row tag to the registered listener.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.CouponEntity;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> implements View.OnClickListener{

    private List<CouponEntity> couponEntities;

    private OnRecyclerViewItemClickListener onItemClickListener = null;
    /**
     * Values returned by getItemViewType; onCreateViewHolder does not read the view type.
     */
    private final int TYPE_ITEM = 0, TYPE_FOOTER = 1;

    public CouponAdapter(List<CouponEntity> couponEntities) {
        this.couponEntities = couponEntities;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        rootView.setOnClickListener(this);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CouponEntity couponEntity = couponEntities.get(position);

        // The amount is shown in its String.valueOf form.
        holder.couponAmountTV.setText(String.valueOf(couponEntity.getAmount()));//优惠券金额
        holder.couponCaptionTV.setText(couponEntity.getCaption());
        // A floor above zero means the coupon needs a minimum spend; zero or less means it has no
        // threshold.
        float floor = couponEntity.getFloor();
        holder.floorTV.setText(floor > 0 ? couponEntity.getAtype() : "无门槛");//优惠券名字
        // The floor is cast to int, so a fractional value is truncated, e.g. 99.9 shows as 满99元可用.
        holder.couponContextTV.setText(floor > 0 ? String.format("满%d元可用", (int) floor) : "满任意金额可用");//起订金额
        holder.couponDeadlineTV.setText("有效期：" + couponEntity.getDeadline());//有效期
        holder.itemView.setTag(couponEntity);
    }

    @Override
    public int getItemViewType(int position) {

        // Footer only on the last position of a list sized as a whole multiple of ten: 20 items
        // make position 19 TYPE_FOOTER, while 15 items have no footer.
        return (position + 1) == getItemCount() && getItemCount() % 10 == 0 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return couponEntities.size();
    }


    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener is set.
        if (onItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            onItemClickListener.onItemClick(view, (CouponEntity) view.getTag());
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the five text views of a coupon row, looked up once per created row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView couponAmountTV, floorTV, couponContextTV, couponCaptionTV, couponDeadlineTV;

        public ViewHolder(View itemView) {
            super(itemView);

            couponAmountTV = (TextView) itemView.findViewById(R.id.coupon_amount_TV);
            floorTV = (TextView) itemView.findViewById(R.id.coupon_floor_TV);
            couponCaptionTV = (TextView) itemView.findViewById(R.id.coupon_caption_TV);
            couponContextTV = (TextView) itemView.findViewById(R.id.coupon_context_TV);
            couponDeadlineTV = (TextView) itemView.findViewById(R.id.coupon_deadline_TV);

        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, CouponEntity couponEntity);
    }


}
