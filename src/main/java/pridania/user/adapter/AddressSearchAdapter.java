/*
 * Shows address search results in a RecyclerView, each row giving the place name as text and its
 * address as a hint below it. The adapter sets itself as click handler on every row root and
 * passes the AddressSearchInfo taken from the row tag to the registered OnItemClickListener.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.AddressSearchInfo;

/**
 * Description:   地址搜寻适配器
 */
public class AddressSearchAdapter extends RecyclerView.Adapter<AddressSearchAdapter.LinearViewHolder> implements View.OnClickListener{

    /**
     * Held by reference; the caller refills it and notifies the adapter.
     */
    private List<AddressSearchInfo> searchInfos;
    private OnItemClickListener onItemClickListener;

    public AddressSearchAdapter(List<AddressSearchInfo> searchInfos){
        this.searchInfos=searchInfos;
    }

    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_search,parent,false);
        LinearViewHolder vHolder=new LinearViewHolder(view);
        // One adapter-wide handler serves all rows; the item is read from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(LinearViewHolder holder, int position) {
        AddressSearchInfo searchInfo=searchInfos.get(position);
        holder.addressDetailTV.setText(searchInfo.getName());
        holder.hintTV.setHint(searchInfo.getAddress());
        // The hint line is removed when the address is null or empty, so the row shrinks to the
        // name only.
        holder.hintTV.setVisibility(TextUtils.isEmpty(searchInfo.getAddress())?View.GONE:View.VISIBLE);
        // Re-tagged on each bind, so a recycled row always reports the item it currently shows.
        holder.itemView.setTag(searchInfo);
    }

    @Override
    public int getItemCount() {
        return searchInfos.size();
    }


    class LinearViewHolder extends RecyclerView.ViewHolder{

        private TextView addressDetailTV; //地址消息
        private TextView hintTV;

        public LinearViewHolder(View itemView) {
            super(itemView);

            addressDetailTV=(TextView)itemView.findViewById(R.id.itemSearch_addressDetail_TV);
            hintTV=(TextView)itemView.findViewById(R.id.itemSearch_addressDetailHint_TV);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view , AddressSearchInfo info);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Gets the clicked item from the view tag rather than from a stored position.
        onItemClickListener.onItemClick(view, (AddressSearchInfo) view.getTag());

    }
}
