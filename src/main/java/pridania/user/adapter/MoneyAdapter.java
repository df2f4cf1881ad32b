/*
 * Shows a list of MoneyInfo records in a RecyclerView, one item_money row each. onCreateViewHolder
 * inflates the row, and ViewHolder looks up its four TextViews once. onBindViewHolder then copies
 * the record at the given position into them. The adapter keeps the caller's list reference, so
 * changes to that list appear only after the caller notifies the adapter.
 */
package pridania.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.MoneyInfo;

public class MoneyAdapter extends RecyclerView.Adapter<MoneyAdapter.ViewHolder> {
    private List<MoneyInfo> moneyInfos;

    public MoneyAdapter(List<MoneyInfo> moneyInfos) {
        this.moneyInfos = moneyInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_money, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MoneyInfo moneyInfo = moneyInfos.get(position);
        holder.typeTV.setText(moneyInfo.getType());
        // Remark and add time go in as hint text, which a TextView shows only while its own text
        // is empty.
        holder.remarkTV.setHint(moneyInfo.getRemark());
        holder.addtimeTV.setHint(moneyInfo.getAddtime());
        holder.amountTV.setText(String.valueOf(moneyInfo.getAmount()));
        // The row is tagged with its record so that code holding the row view can get the record
        // back.
        holder.itemView.setTag(moneyInfo);
    }

    @Override
    public int getItemCount() {
        return moneyInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView typeTV;
        private TextView remarkTV;
        private TextView addtimeTV;
        private TextView amountTV;

        public ViewHolder(View itemView) {
            super(itemView);
            typeTV = (TextView) itemView.findViewById(R.id.itemMoney_type_TV);
            remarkTV = (TextView) itemView.findViewById(R.id.itemMoney_remark_TV);
            addtimeTV = (TextView) itemView.findViewById(R.id.itemMoney_addtime_TV);
            amountTV = (TextView) itemView.findViewById(R.id.itemMoney_amount_TV);
        }
    }
}
