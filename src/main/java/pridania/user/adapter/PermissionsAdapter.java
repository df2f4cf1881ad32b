/*
 * Shows permission entries, each with an icon, a name and a switch reflecting
 * PermissionsInfo.isStatus. Row taps reach the adapter's onClick, which forwards the row's tagged
 * PermissionsInfo to the listener. Switch changes reach the same listener, but only for entries
 * whose stored status is false.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.PermissionsInfo;

public class PermissionsAdapter extends RecyclerView.Adapter<PermissionsAdapter.PermissionsViewHolder> implements View.OnClickListener {
    private List<PermissionsInfo> permissionsInfos;
    private OnRecyclerViewItemClickListener listener;

    public PermissionsAdapter(List<PermissionsInfo> permissionsInfos) {
        this.permissionsInfos = permissionsInfos;
    }

    @Override
    public PermissionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permissions, parent, false);
        PermissionsViewHolder vh = new PermissionsViewHolder(view);
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(PermissionsViewHolder holder, int position) {
        final PermissionsInfo info = permissionsInfos.get(position);
        // getResId must return a valid drawable resource id for setImageResource.
        holder.iconIV.setImageResource(info.getResId());
        holder.nameTV.setText(info.getName());
        // The previous bind's listener is removed first, so restoring the bound state triggers no
        // listener.
        holder.statusSW.setOnCheckedChangeListener(null);
        holder.statusSW.setChecked(info.isStatus());
        // The handler checks the model's stored status, not the new checked value b. For an entry
        // stored as false, any toggle is reported. For one stored as true, a toggle only moves the
        // switch and reports nothing. The model is not updated here.
        holder.statusSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!info.isStatus()) {
                    // This path calls the listener without a null check, unlike onClick, so a
                    // listener must be set before any switch is toggled.
                    listener.onItemClick(compoundButton, info);
                }
            }
        });
        holder.itemView.setTag(info);
    }

    @Override
    public int getItemCount() {
        return permissionsInfos.size();
    }

    @Override
    public void onClick(View view) {
        // Row taps without a listener are ignored.
        if (null != listener) {
            listener.onItemClick(view, (PermissionsInfo) view.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    class PermissionsViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconIV;
        private TextView nameTV;
        private Switch statusSW;

        public PermissionsViewHolder(View itemView) {
            super(itemView);
            iconIV = (ImageView) itemView.findViewById(R.id.permissions_itemIcon_IV);
            nameTV = (TextView) itemView.findViewById(R.id.permissions_itemName_TV);
            statusSW = (Switch) itemView.findViewById(R.id.permissions_itemStatus_SW);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, PermissionsInfo info);
    }
}
