/*
 * Shows the user's saved send or receive addresses, as chosen by the "isSend" extra, and lets the
 * user pick, copy, edit, delete or add entries. The activity acts as the AddressListView for
 * AddressListPresenterImpl: it asks the presenter to load or delete, and it receives results
 * through the four callback methods. The list is reloaded with a spinner in every onStart, so
 * returning from the add or edit screen shows fresh data. Tapping an entry's summary returns it to
 * the caller as the activity result. The manage toggle sets an edit flag on every row for the
 * adapter to render.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.adapter.AddressInfoAdapter;
import pridania.user.model.bean.AddressEditInfo;
import pridania.user.presenter.AddressListPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.wedget.PopupWindowPrompt;
import pridania.user.utils.wedget.SpaceItemDecoration;
import pridania.user.view.AddressListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_address_list)
public class AddressListActivity extends BaseActivity implements AddressListView {

    /**
     * The adapter's backing list, changed in place so the adapter's reference stays valid.
     */
    private List<AddressEditInfo> addressInfoList;
    @ViewInject(R.id.address_list_RV)
    private RecyclerView recyclerView;
    private AddressInfoAdapter addressInfoAdapter;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    private boolean isVisibilityEdit;
    /**
     * Holds the row chosen for deletion between the delete-button tap and the dialog's answer;
     * both fields return to 0 after any answer.
     */
    private int addressId;
    private int mPosition;
    private PopupWindowPrompt windowPrompt;
    @ViewInject(R.id.address_LL)
    private LinearLayout addressLL;
    /**
     * Read from the launching intent; it selects which address book the presenter loads and is
     * passed on to the add and edit screens.
     */
    private boolean isSend;
    private AddressListPresenterImpl addressListPresenter;
    @ViewInject(R.id.address_list_SRL)
    private SwipeRefreshLayout refreshLayout;

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Log.e(TAG, "handler");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "地址管理界面";
        context = this;
    }

    @Override
    protected void initVariable() {
        windowPrompt = new PopupWindowPrompt(this);
        addressInfoList = new ArrayList<>();
        addressListPresenter = new AddressListPresenterImpl(context, this);

        initAddressAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(addressInfoAdapter);

        refreshLayout.setColorSchemeResources(R.color.yellow);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 获取地址
                addressListPresenter.getAddress(isSend, 0);
            }
        });
        // Read after the refresh listener is set, which works because the listener reads isSend
        // only when a refresh fires.
        isSend = getIntent().getBooleanExtra("isSend", false);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        // Depends on isSend, so initVariable must have run first.
        setTitle(isSend ? "寄件地址薄" : "收件地址薄");
        tvRight.setText("管理");

        windowPrompt.setClickListener(new PopupWindowPrompt.OnClickListener() {
            @Override
            public void onClick(boolean confirmed) {
                if (confirmed) {
                    // 删除地址
                    addressListPresenter.deleteAddress(addressId, mPosition);
                }
                // The id and position were already passed to deleteAddress, so clearing them
                // doesn't affect that request; a cancel clears them too.
                addressId= 0;
                mPosition = 0;
            }
        }, "删除地址", "地址删除后无法恢复，确定删除？", "确定删除", "取消删除");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The spinner is switched on by hand because a programmatic load doesn't fire onRefresh;
        // the success and fail callbacks switch it off.
        refreshLayout.setRefreshing(true);
        addressListPresenter.getAddress(isSend, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the application-wide location instance to start locating each time the screen
        // resumes.
        MyApplication.getLocationAMapInstance().startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void myOnClick(View view) {
        switch (view.getId()) {
            case R.id.add_address_BT:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSend", isSend);
                // The add screen receives only isSend; a new address shows up when onStart reloads
                // the list.
                CoreApp.getInstance().openActivity(AddAddressActivity.class, bundle);
                break;
            case R.id.tvRight:
                // 管理
                isVisibilityEdit = !isVisibilityEdit;
                tvRight.setText(isVisibilityEdit ? "完成" : "管理");
                // Each row carries its own edit flag, so the toggle is copied to every row before
                // redrawing; e.g. tapping 管理 sets all rows to true and relabels the button 完成.
                for (int i = 0; i < addressInfoList.size(); i++) {
                    addressInfoList.get(i).setEdit(isVisibilityEdit);
                }
                addressInfoAdapter.notifyDataSetChanged();
                break;
            default:
                super.myOnClick(view);
                break;
        }
    }

    private void initAddressAdapter(){
        addressInfoAdapter = new AddressInfoAdapter(addressInfoList);
        addressInfoAdapter.setOnItemClickListener(new AddressInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, AddressEditInfo addressInfo, int position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.address_brief_LL:
                        // 地址选择
                        Log.e(TAG, GsonUtils.getInstance().toJson(addressInfo));
                        // Selecting returns the entry to the caller and passes through the
                        // caller's own isEdit extra (default false), using its REQUEST_CODE extra
                        // as the result code.
                        bundle.putSerializable("addressInfo", addressInfo);
                        bundle.putBoolean("isEdit", getIntent().getBooleanExtra("isEdit", false));
                        bundle.putBoolean("isSend", isSend);
                        intent.putExtras(bundle);
                        setResult(getIntent().getIntExtra("REQUEST_CODE", 0), intent);
                        finish();
                        break;
                    case R.id.delAddress_BT:
                        // The dialog only records the choice here; the delete request is sent from
                        // its listener set in initLayout.
                        windowPrompt.showPopwindow(view);
                        addressId = addressInfo.getId();
                        mPosition = position;
                        break;
                    // Joins name, phone, address_info and detail with single spaces, turning the
                    // commas in address_info into spaces; e.g. "A,B" becomes "A B".
                    case R.id.copyAddress_BT:
                        // 复制地址信息
                        copy(addressInfo.getName() + " " + addressInfo.getTel() + " " + addressInfo.getAddress_info().replace(",", " ") + " " + addressInfo.getAddress_detail());
                        break;
                    case R.id.editAddress_BT:
                        // 地址编辑
                        bundle.putSerializable("addressInfo", addressInfo);
                        // Editing always sets isEdit to true, unlike the selection path, which
                        // forwards the caller's flag.
                        bundle.putBoolean("isEdit", true);
                        bundle.putBoolean("isSend", isSend);
                        CoreApp.getInstance().openActivity(AddAddressActivity.class, bundle);
                        break;
                    default:
                        break;
                }
                bundle.clear();
            }
        });
    }

    @Override
    public void getAddressListSuccess(List<AddressEditInfo> addressList) {
        // A null list leaves the old items and edit state untouched; an empty one clears them. The
        // empty-list layout shows while no item is listed.
        if (addressList != null) {
            // Manage mode is switched off on each non-null reload, so the button reads 管理 again.
            isVisibilityEdit = false;
            tvRight.setText("管理");
            addressInfoList.clear();
            addressInfoList.addAll(addressList);
            addressInfoAdapter.notifyDataSetChanged();
        }
        addressLL.setVisibility(addressInfoList.isEmpty() ? View.VISIBLE : View.GONE);

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getAddressListFail(String errorMsg, int errorCode) {
        switch (errorCode) {
            // Error code 1000 goes to showOutLogin instead of a toast.
            case 1000:
                showOutLogin();
                break;
            default:
                Toast.showLong(context, errorMsg);
                break;
        }

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void deleteAddressSuccess(int position) {
        // The index is the position saved at the delete-button tap and passed back by the
        // presenter; the row is removed locally without reloading the list.
        addressInfoList.remove(position);
        addressInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteAddressFail(String errorMsg, int errorCode) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.showShort(context, errorMsg);
        }
    }
}
