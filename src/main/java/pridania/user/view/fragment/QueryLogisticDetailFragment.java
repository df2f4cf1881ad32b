/*
 * Shows the tracking history of one shipment together with its status, tracking number and carrier
 * name. A shipment number arrives as an Intent posted on the default EventBus, and the fragment
 * receives it only between onStart and onStop. expressNoEvent stores the number and asks the
 * presenter to query it, and the presenter answers through queryLogisticSuccess or
 * queryLogisticFail, which refill the shared list and stop the spinner. Pull-to-refresh repeats
 * the query with the stored number. onStop empties the list.
 */
package pridania.user.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.LogisticDetailAdapter;
import pridania.user.model.bean.LogisticsBean;
import pridania.user.model.bean.LogisticsInfoEntity;
import pridania.user.presenter.QueryLogisticsPresentetImpl;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.SpaceItemDecoration;
import pridania.user.view.QueryLogisticView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 查询快递物流信息Fragment
 */
@ContentView(R.layout.fragment_query_logistics_detail)
public class QueryLogisticDetailFragment extends BaseFragment implements QueryLogisticView,
        SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.queryLogistics_detail_RV) //物流信息RecyclerView
    private RecyclerView logisticsDetailRV;

    @ViewInject(R.id.logisticsDetail_SRL)
    private SwipeRefreshLayout logisticsDetailSRL; //可下拉刷新组件

    @ViewInject(R.id.logisticsDetail_status_TV) //物流信息状态
    private TextView statusTV;

    @ViewInject(R.id.logisticsDetail_trackNo_TV) //物流编号
    private TextView trackNoTV;

    @ViewInject(R.id.logisticsDetail_companyName_TV)//物流公司名称
    private TextView logisticsCompanyNameTV;

    private LogisticDetailAdapter logisticDetailAdapter;// 物流信息适配器
    private QueryLogisticsPresentetImpl queryLogisticsPresentet; //获取数据模型类
    /**
     * Set only by expressNoEvent, so it stays null until the first event, and a refresh before
     * then does nothing.
     */
    private String shipNo; //运单号

    /**
     * The adapter wraps this instance, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<LogisticsBean> logisticsList = new ArrayList<>();//物流信息集合

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryLogisticsPresentet = new QueryLogisticsPresentetImpl(this);
        TAG = "物流信息Fragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logisticsDetailSRL.setColorSchemeResources(R.color.yellow, R.color.colorIcon, R.color.colorButton,
                R.color.colorHintOrange);
        logisticsDetailSRL.setOnRefreshListener(this);

        // Built here, after view injection; onStop relies on it existing.
        logisticDetailAdapter = new LogisticDetailAdapter(logisticsList, context);
        logisticsDetailRV.setHasFixedSize(true);
        logisticsDetailRV.setLayoutManager(new LinearLayoutManager(context));
        logisticsDetailRV.addItemDecoration(new SpaceItemDecoration(0));
        logisticsDetailRV.setAdapter(logisticDetailAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; because the subscriber is not sticky, an event
        // posted while the fragment is stopped is never received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // When the fragment comes back, the list stays empty until a new event or a refresh, while
        // the header texts keep their old values.
        logisticsList.clear();
        logisticDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initVariable() {

    }


    @Override
    protected void initLayout() {

    }

    /**
     * MAIN delivery keeps the view updates on the UI thread. Every Intent posted to the default
     * bus arrives here, and only its "ship_no" extra is read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void expressNoEvent(Intent intent) {//接受查询快递运单号的信息
        if (!logisticsDetailSRL.isRefreshing()) {
            logisticsDetailSRL.setRefreshing(true);
        }
        shipNo = intent.getStringExtra("ship_no");
        queryLogisticsPresentet.queryLogistics(shipNo);
    }

    @Override
    public void queryLogisticSuccess(LogisticsInfoEntity logisticsInfoEntity) {//获取物流信息成功
        // This local variable shadows the field; the field is reached through this.
        List<LogisticsBean> logisticsList = logisticsInfoEntity.getLogisticsList();
        String logisticsCompanyName = logisticsInfoEntity.getCompany_name();
        this.logisticsList.clear();
        this.logisticsList.addAll(logisticsList);
        statusTV.setText(logisticsInfoEntity.getStatus());
        // The number is set as hint text, so it is visible only while the view has no text.
        trackNoTV.setHint("运单号:" + logisticsInfoEntity.getTrack_no());
        logisticDetailAdapter.notifyDataSetChanged();
        // A company name that StringUtils reports as empty is shown as an empty string.
        logisticsCompanyNameTV.setText(StringUtils.isEmpty(logisticsCompanyName) ? "" : logisticsCompanyName);
        logisticsDetailSRL.setRefreshing(false);
    }

    /**
     * The list is emptied and a toast is shown even when errorMsg is empty; only a non-empty
     * message is also placed as the company name hint.
     */
    @Override
    public void queryLogisticFail(String errorMsg, int errorCode) { //获取物流信息失败
        logisticsDetailSRL.setRefreshing(false);
        logisticsList.clear();
        logisticDetailAdapter.notifyDataSetChanged();
        Toast.showLong(context, errorMsg);
        if (!StringUtils.isEmpty(errorMsg)) {
            logisticsCompanyNameTV.setHint(errorMsg);
        }
    }

    @Override
    public void onRefresh() {
        // Makes sure the spinner is on, whatever triggered the refresh.
        if (!logisticsDetailSRL.isRefreshing()) {
            logisticsDetailSRL.setRefreshing(true);
        }
        // With no stored shipment number there is nothing to query, so the spinner is stopped at
        // once.
        if (!StringUtils.isEmpty(shipNo)) {
            queryLogisticsPresentet.queryLogistics(shipNo);
        } else {
            logisticsDetailSRL.setRefreshing(false);
        }
    }

}
