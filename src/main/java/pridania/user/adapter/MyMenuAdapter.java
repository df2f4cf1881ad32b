/*
 * Lists menu entries in a RecyclerView and reports taps to a single AdapterClickListener. Each row
 * shows an optional icon and a name taken from a MyMenuInfo. The tap handler is set on the row's
 * menu_RL layout during binding and reports the bound position. setAdapterClickListener has to be
 * called before the first tap, because the handler calls the listener without a null check.
 */
package pridania.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pridania.user.R;
import pridania.user.model.bean.MyMenuInfo;

public class MyMenuAdapter extends RecyclerView.Adapter<MyMenuAdapter.LinearViewHolder> implements View.OnClickListener {
    private Context context;
    private ArrayList<MyMenuInfo> menuInfos;

    private AdapterClickListener adapterClickListener;

    public MyMenuAdapter(Context context, ArrayList<MyMenuInfo> menuInfos) {
        this.context = context;
        this.menuInfos = menuInfos;
    }

    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mymenu, parent, false);
        view.setOnClickListener(this);
        return new LinearViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LinearViewHolder holder, final int position) {
        MyMenuInfo myMenuInfo = menuInfos.get(position);
        // A positive id is used directly as a drawable resource id; zero or a negative value hides
        // the icon with GONE, so it takes no room in the row.
        if (myMenuInfo.getId() > 0) {
            holder.menuIconIV.setImageResource(myMenuInfo.getId());
            // Visibility is set back to VISIBLE because a recycled holder may have had its icon
            // hidden by an earlier bind.
            holder.menuIconIV.setVisibility(View.VISIBLE);
        } else {
            holder.menuIconIV.setVisibility(View.GONE);
        }
        holder.menuNameTV.setText(myMenuInfo.getName());
        // A new listener is attached on every bind, so the captured position matches the row this
        // recycled holder now shows.
        holder.menuItemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterClickListener.onItemClick(view,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuInfos.size();
    }

    @Override
    public void onClick(View v) {
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    class LinearViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout menuItemRL;
        private ImageView menuIconIV;
        private TextView menuNameTV;

        public LinearViewHolder(View itemView) {
            super(itemView);
            menuItemRL = (RelativeLayout) itemView.findViewById(R.id.menu_RL);
            menuIconIV = (ImageView) itemView.findViewById(R.id.menu_icon_IV);
            menuNameTV = (TextView) itemView.findViewById(R.id.menu_name_TV);
        }
    }

    public interface AdapterClickListener{
        void onItemClick(View view,int position);
    }
}
