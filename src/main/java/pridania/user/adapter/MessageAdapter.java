/*
 * Binds system messages to RecyclerView rows with title, time and body text. The adapter registers
 * itself as click handler on each row and tags the row with its MessageEntity, but its onClick
 * body is empty. An AdapterClickListener can be stored through its setter, though no code here
 * calls it.
 */
package pridania.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.MessageEntity;

/**
 * Description:   消息的Adapter
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.LinearViewHolder> implements View.OnClickListener {

    /**
     * Held by reference; the caller updates it and notifies the adapter.
     */
    private List<MessageEntity> entities;
    private AdapterClickListener adapterClickListener;
    /**
     * Used to inflate rows instead of the parent's context.
     */
    private Context context;

    public MessageAdapter(Context context,List<MessageEntity> entities){
        this.context=context;
        this.entities=entities;
    }

    @Override
    public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_message,parent,false);
        view.setOnClickListener(this);
        return new LinearViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LinearViewHolder holder, int position) {
        MessageEntity message=entities.get(position);
        holder.titleTV.setText(message.getTitle());
        // The time is shown as hint, so it takes the hint colour.
        holder.createdTV.setHint(message.getAddtime());
        holder.messageTV.setText(message.getContent());
        // The tag records the bound message on the row view.
        holder.itemView.setTag(message);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Holds the title, time and body views of a message row, looked up once per created row.
     */
    class LinearViewHolder extends RecyclerView.ViewHolder{
        //消息标题、时间以及内容
        private TextView titleTV,createdTV,messageTV;

        public LinearViewHolder(View itemView) {
            super(itemView);
            titleTV=(TextView)itemView.findViewById(R.id.message_title_TV);
            createdTV=(TextView)itemView.findViewById(R.id.message_created_TV);
            messageTV=(TextView)itemView.findViewById(R.id.message_TV);
        }
    }

    public interface AdapterClickListener{
        void onItemClick(View view,int position);
    }
}
