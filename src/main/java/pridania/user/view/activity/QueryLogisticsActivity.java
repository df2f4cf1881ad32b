/*
 * Looks up shipments by tracking number, switching one container between a detail fragment (tab 0)
 * and a records fragment (tab 1) while a history list of past numbers shows on tab 1. A number
 * comes from the launch intent, from a tapped history row, from typing and pressing query, or from
 * ScanBarcodeActivity via onActivityResult. It reaches the detail fragment only through EventBus,
 * which posts the activity's intent with ship_no set, either at once or through a handler message
 * one second after a tab switch. While the top bar is visible, focus on the number field drives
 * the tabs: gaining focus shows details and losing it shows records.
 */
package pridania.user.view.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.LogisticsHistroyAdapter;
import pridania.user.model.bean.LogisticsHistroyInfo;
import pridania.user.presenter.QueryLogisticsPresentetImpl;
import pridania.user.utils.Log;
import pridania.user.utils.PermissionUtils;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.SpaceItemDecoration;
import pridania.user.view.QueryLogisticsView;
import pridania.user.view.fragment.QueryLogisticDetailFragment;
import pridania.user.view.fragment.QueryLogisticsRecordFragment;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 查询物流界面
 * 1. 物流详情
 * 2. 查询记录
 */
@ContentView(R.layout.activity_query_express)
public class QueryLogisticsActivity extends BaseActivity implements QueryLogisticsView {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.queryExpress_query_BT)
    private Button queryBT;
    @ViewInject(R.id.queryLogistics_expressNo_RV)
    private RecyclerView expressNoRV;
    @ViewInject(R.id.queryExpress_top_LL)
    private LinearLayout topLL;
    @ViewInject(R.id.queryExpress_expressNo_ET)
    private EditText expressNoET;

    private FragmentManager fragmentManager;
    /**
     * The index matches tabId: 0 is the detail fragment, 1 the records fragment.
     */
    private Fragment[] fragments; // 物流详情，查询记录

    private LogisticsHistroyAdapter adapter;
    private List<LogisticsHistroyInfo> histroyInfoList;
    private QueryLogisticsPresentetImpl queryLogisticsPresentet;
    private String shipNo;
    /**
     * page stays 0 in this code, so every history result replaces the list rather than appending
     * to it.
     */
    private int page,orderId;
    /**
     * tabId starts at -1 (no tab yet), and switchContent only acts when the requested tab differs,
     * so the first call always adds its fragment.
     */
    private int tabId = -1; // 物流详情tab
    private Handler handler;
    /**
     * Used both as the startActivityForResult code and as an extra for the scan screen;
     * onActivityResult acts only on this code.
     */
    public final int REQUEST_CODE = 344866;
    private PermissionUtils permissionUtils;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "查快递界面";
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initVariable() {
        // orderId defaults to 0 when the launch intent lacks it.
        orderId = getIntent().getIntExtra("orderId",0);
        shipNo = getIntent().getStringExtra("ship_no");
        // shipNo must be read before this, because initFragment picks the starting tab from it.
        // The views used by switchContent must already be injected.
        initFragment();
        queryLogisticsPresentet = new QueryLogisticsPresentetImpl(this);
        histroyInfoList = new ArrayList<>();
        adapter = new LogisticsHistroyAdapter(histroyInfoList);
        expressNoRV.setHasFixedSize(true);
        expressNoRV.setLayoutManager(new LinearLayoutManager(context));
        expressNoRV.addItemDecoration(new SpaceItemDecoration(1));
        expressNoRV.setAdapter(adapter);
        adapter.setOnItemClickListener(new LogisticsHistroyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, LogisticsHistroyInfo histroyInfo) {
                // The tapped row's number replaces shipNo before the switch and the delayed post,
                // so the event carries the new number.
                shipNo = histroyInfo.getTrack_no();
                switchContent(0);
                // Posting is delayed 1000 ms so the fragment transaction from switchContent, which
                // commits asynchronously, has run before the event goes out.
                handler.sendEmptyMessageDelayed(0,1000);
                expressNoET.setText(shipNo);
                topLL.setVisibility(View.GONE);
            }
        });
        expressNoET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Once a query has hidden the top bar, focus changes no longer move between tabs.
                if (topLL.getVisibility() == View.VISIBLE) {
                    switchContent(hasFocus?0:1);
                }
                // The button is enabled only while the field has focus and holds more than five
                // trimmed characters.
                setQueryBTClickable(hasFocus&&expressNoET.getText().toString().trim().length() > 5?true:false);
            }
        });
        // Message 0 is the only code handled; it is what the delayed sends in this class use.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:// 告诉物流详情更新当前单号数据
                        // Intent.putExtra returns the same intent, so the activity's own launch
                        // intent is updated with the current number and posted as the event.
                        EventBus.getDefault().post(getIntent().putExtra("ship_no",shipNo));
                        break;
                }
            }
        };
        // Requests the first page of history; results come back in queryExpressNosSuccess or
        // queryExpressNosFail.
        queryLogisticsPresentet.queryLogisticsHistroy(page);
    }

    @Override
    protected void initLayout() {
        setTitle("查快递");
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);
        expressNoET.clearFocus();
        // The text is set before the watcher below is attached, so this starting number does not
        // run afterTextChanged.
        expressNoET.setText(shipNo != null ? shipNo:"");
        expressNoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: "12345" has five characters and disables the button; "123456" enables
                // it.
                setQueryBTClickable(editable.toString().trim().length() > 5);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "requestCode=" + requestCode + "\t" + "resultCode=" + resultCode + "\t" + "data=" + data);
        // Other request codes, and results with no data such as a cancelled scan, are ignored.
        if (requestCode == REQUEST_CODE && data != null) {
            shipNo = data.getStringExtra("ship_no");
            expressNoET.setText(shipNo != null ? shipNo:"");
            // Skips the switch when already on details, where switchContent would do nothing
            // anyway.
            if (tabId != 0)
                switchContent(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On each start while the detail tab shows a number, the event is posted again after the
        // delay so the detail view reloads.
        if (tabId == 0 && !StringUtils.isEmpty(shipNo))
            handler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    public void myOnClick(View v) {
        super.myOnClick(v);
        switch (v.getId()) {
            case R.id.queryExpress_scan_IV:
                scanSucceeded();
                break;
            case R.id.queryExpress_query_BT: // 查询单号
                // An empty field returns before anything changes, so the top bar stays visible.
                if (StringUtils.isEmpty(expressNoET.getText().toString().trim())) return;
                shipNo = expressNoET.getText().toString().trim();
                // After a tab switch the event waits one second; on the detail tab the event is
                // posted at once.
                if (tabId != 0) {
                    switchContent(0);
                    handler.sendEmptyMessageDelayed(0,1000);
                } else {
                    EventBus.getDefault().post(getIntent().putExtra("ship_no",shipNo));
                }
                // Hiding the top bar stops focus changes from switching tabs afterwards.
                topLL.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // From details, back returns to the records tab; from records the activity finishes.
        if (tabId == 0)
            switchContent(1);
        else
            finish();
    }

    @Override
    public void queryExpressNosSuccess(List<LogisticsHistroyInfo> logisticsRecordInfos) {
        if (logisticsRecordInfos != null&&logisticsRecordInfos.size()>0) {
            // With page 0 the new results replace the list; a null or empty result leaves the
            // current list untouched.
            if (page == 0)
                histroyInfoList.clear();
            histroyInfoList.addAll(logisticsRecordInfos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void queryExpressNosFail(String msg, int status) {
        // Empty messages are not shown, so a failure may pass without any notice.
        if (!TextUtils.isEmpty(msg))
            Toast.showShort(context,msg);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Uses the platform FragmentManager, matching the android.app.Fragment instances below.
        fragmentManager = getFragmentManager();
        fragments = new Fragment[2];
        fragments[0] = new QueryLogisticDetailFragment();
        fragments[1] = new QueryLogisticsRecordFragment();
        if (!StringUtils.isEmpty(shipNo)) { // 有单号，先显示物流详情
            switchContent(0);
            // As after a query: with the top bar hidden, the focus change of initLayout's
            // clearFocus keeps the detail tab.
            topLL.setVisibility(View.GONE);
        } else { // 无单号，显示查询记录
            switchContent(1);
        }
    }

    /**
     * 切换Fragment
     */
    private void switchContent(int tabId) {
        Log.e(TAG, "tabId=" + tabId);
        // tabId is updated before the focus calls below, which fire onFocusChange and call back in
        // with the same tab; this check turns that call into a no-op. Example: switching to 0
        // calls requestFocus, the listener calls switchContent(0), and it returns at once.
        if ( this.tabId != tabId) {
            this.tabId = tabId;
            // The query button shows only on details, and the history list only on records.
            queryBT.setVisibility(tabId == 1?View.GONE:View.VISIBLE);
            expressNoRV.setVisibility(tabId == 0?View.GONE:View.VISIBLE);
            if (tabId == 1) {
                topLL.setVisibility(View.VISIBLE);
                expressNoET.clearFocus();
            } else {
                expressNoET.requestFocus();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each fragment is added the first time it is shown and later only hidden or shown, so
            // both instances keep their state between switches.
            if (!fragments[tabId].isAdded()) {
                transaction.hide(fragments[0]).hide(fragments[1]).
                        add(R.id.queryExpress_FL,fragments[tabId]).show(fragments[tabId]);
            } else {
                transaction.hide(fragments[0]).hide(fragments[1]).show(fragments[tabId]);
            }
            // Every switch is pushed onto the back stack and committed asynchronously.
            transaction.addToBackStack(null).commit();
        }
    }

    /**
     * 跳转到扫码界面
     */
    private void scanSucceeded() {
        if (permissionUtils == null) permissionUtils = new PermissionUtils(context);
        // The scan screen opens only when getPermissionsCamera returns true; otherwise the tap
        // does nothing here.
        if (permissionUtils.getPermissionsCamera()) {
            Intent intent = new Intent(context,ScanBarcodeActivity.class);
            intent.putExtra("isLogistics",true);
            intent.putExtra("REQUEST_CODE",REQUEST_CODE);
            startActivityForResult(intent,REQUEST_CODE);
        }
    }

    /**
     * 设置查询按钮可不可用
     */
    private void setQueryBTClickable(boolean clickable) {
        // Clickable and enabled are always set together, and the background follows the same flag.
        queryBT.setClickable(clickable);
        queryBT.setEnabled(clickable);
        if (clickable) {
            queryBT.setBackgroundResource(R.drawable.button_bg_colours);
        } else {
            queryBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
        }
    }
}
