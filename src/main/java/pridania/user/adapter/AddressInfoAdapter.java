/*
 * Binds a list of saved contact addresses to RecyclerView rows showing name, phone and address,
 * with an edit strip of delete, copy and edit buttons shown per item. Every clickable part of a
 * row reports to the one OnRecyclerViewItemClickListener with the clicked View, the address and
 * its position, so the listener tells the actions apart by the view it receives. Whole-row clicks
 * go through the adapter's own onClick, which finds the item from the view tag.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.AddressEditInfo;

/**
 * Description:   联系人信息Adapter
 */
public class AddressInfoAdapter extends RecyclerView.Adapter<AddressInfoAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, so changes made by the caller show after the adapter is notified.
     */
    private List<AddressEditInfo> addressList;
    private OnRecyclerViewItemClickListener onItemClickListener = null;

    public AddressInfoAdapter(List<AddressEditInfo> addressList) {
        this.addressList = addressList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address, viewGroup, false);
        ViewHolder vh = new ViewHolder(root);
        root.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The position captured here is the one passed to the listener by the four click handlers
        // below.
        final AddressEditInfo address = addressList.get(position);
        viewHolder.addressBriefLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brief area and the three buttons all call the same listener method; only the
                // View argument differs.
                onItemClickListener.onItemClick(v, address, position);
            }
        });

        //联系人类型
        viewHolder.contactTypeTV.setVisibility(View.GONE); //隐藏
        //联系人名字
        viewHolder.contactNameTV.setText(address.getName());
        //联系人电话
        viewHolder.contactPhoneTV.setText(address.getTel());

        // Each AddressEditInfo decides whether its own delete, copy and edit buttons are visible.
        viewHolder.editLL.setVisibility(address.isEdit() ? View.VISIBLE : View.GONE);


        //联系人地址
        viewHolder.contactAddressTV.setHint(address.getAddress_info().replace(",", " ") + "\n" + address.getAddress_detail());

        viewHolder.delAddressBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, address, position);
            }
        });

        viewHolder.copyAddressBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, address, position);
            }
        });
        viewHolder.editAddressBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, address, position);
            }
        });

        // The tag lets onClick recover the bound address without keeping positions in the holder.
        viewHolder.itemView.setTag(address);

    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The position is looked up with indexOf on the tag, giving -1 if the item is no
            // longer in the list.
            onItemClickListener.onItemClick(v, (AddressEditInfo) v.getTag(), addressList.indexOf(v.getTag()));
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {

        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * Caches the row's views once per created row so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout addressBriefLL; //地址简介
        private TextView contactTypeTV; //寄件人，收件人
        private TextView contactNameTV; //联系人姓名
        private TextView contactPhoneTV;//联系人电话
        private TextView contactAddressTV; //联系人地址

        private LinearLayout editLL;//编辑模块
        private Button delAddressBT;//删除地址
        private Button copyAddressBT;//复制地址信息
        private Button editAddressBT;//编辑地址

        public ViewHolder(View itemView) {
            super(itemView);

            addressBriefLL = (LinearLayout) itemView.findViewById(R.id.address_brief_LL);
            contactTypeTV = (TextView) itemView.findViewById(R.id.contactType_TV);
            contactNameTV = (TextView) itemView.findViewById(R.id.contactName_TV);
            contactPhoneTV = (TextView) itemView.findViewById(R.id.contactPhone_TV);
            contactAddressTV = (TextView) itemView.findViewById(R.id.contactAddress_TV);
            editLL = (LinearLayout) itemView.findViewById(R.id.editAddress_LL);
            delAddressBT = (Button) itemView.findViewById(R.id.delAddress_BT);
            copyAddressBT = (Button) itemView.findViewById(R.id.copyAddress_BT);
            editAddressBT = (Button) itemView.findViewById(R.id.editAddress_BT);
        }
    }

    /**
     * Receives the clicked view, the address bound to that row and its position.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, AddressEditInfo address, int position);
    }

}
