/*
 * Fragment bound to the query-history layout, whose RecyclerView is injected into recordRV; the
 * presenter, adapter, list and page fields are not assigned here, and the only work done is
 * setting TAG in initVariable.
 */
package pridania.user.view.fragment;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import pridania.user.R;
import pridania.user.adapter.LogisticsHistroyAdapter;
import pridania.user.model.bean.LogisticsHistroyInfo;
import pridania.user.presenter.QueryLogisticsPresentetImpl;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 显示快递物流查询记录的fragment
 */
@ContentView(R.layout.fragment_query_express_recor)
public class QueryLogisticsRecordFragment extends BaseFragment {

    @ViewInject(R.id.queryExpress_record_RV)//查询快递记录的RecyclerView
    private RecyclerView recordRV;

    private QueryLogisticsPresentetImpl queryLogisticsPresentet; //获取物流信息数据模型
    private LogisticsHistroyAdapter adapter; //查询历史记录适配器
    private List<LogisticsHistroyInfo> histroyInfoList; //查询历史记录集合
    private int page;

    @Override
    protected void initVariable() {
        TAG = "查询快递记录Fragment";
    }

    @Override
    protected void initLayout() {

    }

}
