/*
 * Message center list: each resume and each pull-to-refresh ask MessageModel for messages with
 * this activity as the callback, so both paths end in requestSuccess or requestFail. A non-empty
 * reply replaces the shown list and hides messageLL, and both callbacks stop the refresh spinner.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.MessageAdapter;
import pridania.user.model.MessageModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.MessageEntity;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.wedget.SpaceItemDecoration;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息中心
 */

@ContentView(R.layout.activity_message_center)
public class MessageCenterActivity extends BaseActivity implements HttpRequestCallBack {

    @ViewInject(R.id.messageCenter_RV)
    private RecyclerView messageRV;

    @ViewInject(R.id.messageCenter_SRL)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.message_LL)
    private LinearLayout messageLL;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;


    private MessageAdapter adapter;
    private MessageModel messageModel;
    /**
     * The same list object handed to the adapter in initVariable; it is refilled in place and
     * never reassigned.
     */
    private List<MessageEntity> messageEntities;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "消息中心界面";
        context = this;
    }

    @Override
    protected void initVariable() {
        messageModel = new MessageModel();
        messageEntities = new ArrayList<>();
        adapter = new MessageAdapter(context, messageEntities);
        messageRV.setHasFixedSize(true);
        messageRV.setLayoutManager(new LinearLayoutManager(context));
        messageRV.addItemDecoration(new SpaceItemDecoration(1));
        messageRV.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.yellow, R.color.colorIcon, R.color.colorButton, R.color.colorHintOrange);
        // Pull-to-refresh repeats the resume request with the same argument, 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                messageModel.getMessage(1, MessageCenterActivity.this);
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("消息中心");
        tvRight.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen fetches the messages again.
        messageModel.getMessage(1, this);
    }

    @Override
    public void requestSuccess(HttpResponseBean httpResponseBean) {
        Type type = new TypeToken<ArrayList<MessageEntity>>() {
        }.getType();
        // This local list shadows the field; a null or empty result leaves the shown messages and
        // messageLL as they were.
        List<MessageEntity> messageEntities = GsonUtils.getInstance().fromJson(httpResponseBean.getJsonArray().toString(), type);
        if (messageEntities != null && messageEntities.size() > 0) {
            this.messageEntities.clear();
            this.messageEntities.addAll(messageEntities);
            adapter.notifyDataSetChanged();
            messageLL.setVisibility(View.GONE);
        }
        // The spinner is stopped whether or not the reply contained messages.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
        // A failure shows nothing and keeps the current list; only the spinner is stopped.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
