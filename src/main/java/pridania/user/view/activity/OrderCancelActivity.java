/*
 * Lets the user pick a reason for cancelling an order and submit it through
 * OrderCancelPresenterImpl, which reports back through the OrderCancelView methods here. The order
 * id, order key and courier id come from the launching Intent, and a courier id below 1 selects
 * the pending reason list instead of the taking list. Tapping an adapter item stores its text in
 * reason, and the cancel button requires that text to be non-empty. On success the activity emits
 * closeOrder on the application's socket, returns isCancel set to true as its result and finishes.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.adapter.OrderCancelAdapter;
import pridania.user.model.bean.OrderCancelReasonEntity;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.presenter.OrderCancelPresenterImpl;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.PopupWindowPrompt;
import pridania.user.view.OrderCancelView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_cancel)
public class OrderCancelActivity extends BaseActivity implements OrderCancelView {
    @ViewInject(R.id.cancelOrder_reason_RV)   //取消原因
    private RecyclerView reasonRV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    private int orderId;
    private String reason;
    /**
     * True when the courierId extra is missing (defaults to 0) or below 1. It decides which reason
     * list a successful response fills.
     */
    private boolean isPending;
    private int selectedPos;

    private OrderCancelAdapter adapter;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<OrderCancelReasonEntity.CancelReason> cancelReasons;
    private Socket socket;
    private String orderKey;
    private PopupWindowPrompt orderCancelPopupWindow;
    private OrderCancelPresenterImpl cancelPresenter;


    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "取消订单界面";
    }

    @Override
    protected void initVariable() {
        socket = MyApplication.getInstance().getSocket();
        isPending = getIntent().getIntExtra("courierId", 0) < 1;
        cancelPresenter = new OrderCancelPresenterImpl(this);
        orderId = getIntent().getIntExtra("orderId", 0);
        orderKey = getIntent().getStringExtra("orderKey");
        cancelPresenter.getCancelReason();
        cancelReasons = new ArrayList<>();
        adapter = new OrderCancelAdapter(cancelReasons, reasonRV);
        reasonRV.setHasFixedSize(true);
        reasonRV.setLayoutManager(new LinearLayoutManager(this));
        reasonRV.setAdapter(adapter);
        // Selecting an item only records its text; nothing is sent until the cancel button is
        // pressed.
        adapter.setOnItemClickListener(new OrderCancelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String cancelReason) {
                reason = cancelReason;
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("取消订单");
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
    public void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancelOrder_waiting_BT:
                finish();
                break;
            case R.id.cancelOrder_cacel_BT:
                // A null or empty reason, meaning nothing has been selected yet, shows a prompt
                // instead of sending the request.
                if (!TextUtils.isEmpty(reason)) {
                    cancelPresenter.cancel(orderId,reason);
                } else {
                    Toast.showLong(context, "请选择取消原因");
                }
                break;
            default:
                super.myOnClick(v);
        }
    }

    @Override
    public void requestCancelReasonSuccess(OrderCancelReasonEntity cancelReasonEntity) {
            if (cancelReasonEntity != null) {
                cancelReasons.clear();
                // Replaces the whole list. For example, courierId 0 makes isPending true, so
                // getPendingReason() is shown.
                cancelReasons.addAll(isPending ? cancelReasonEntity.getPendingReason() : cancelReasonEntity.getTakingReason());
                adapter.notifyDataSetChanged();
            }
    }

    @Override
    public void requestCancelReasonFail(int errorCode, String errorMsg) {
        Toast.showShort(context,errorMsg);
    }

    @Override
    public void cancelOrderSuccess() {
        Toast.showShort(context, "订单已取消");
        // Sends the courier id (0 if absent), the order id and the order key, under the event name
        // given by SocketConfig.closeOrder's toString.
        socket.emit(SocketConfig.closeOrder.toString(), getIntent().getIntExtra("courierId", 0),orderId,orderKey);
        Intent intent = new Intent();
        intent.putExtra("isCancel", true);
        // The result code is the caller's REQUEST_CODE extra, or 0 if absent, and the data Intent
        // carries isCancel.
        setResult(getIntent().getIntExtra("REQUEST_CODE", 0), intent);
        finish();
    }

    @Override
    public void cancelOrderFail(int errorCode, String errorMsg) {
        // Null or empty messages are dropped without a toast, while requestCancelReasonFail toasts
        // whatever it receives.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.showLong(context, errorMsg);
        }
    }

    /**
     * 展示订单取消PopWindow
     * @param view 父View
     */
    public void showShipOrderCancelPopwindow(View view) {
        // The popup is built lazily once and reused, and it is shown only if it is not already on
        // screen.
        if (orderCancelPopupWindow == null) {
            orderCancelPopupWindow = initShipOrderCancelPopupWindow();
        }
        if (!orderCancelPopupWindow.isShowing()) {
            orderCancelPopupWindow.showPopwindow(view);
        }
    }

    /**
     * 初始化订单取消PopWindow
     *
     * @return PopupWindowPrompt
     */
    public PopupWindowPrompt initShipOrderCancelPopupWindow() {
        PopupWindowPrompt orderCancelPopupWindow = new PopupWindowPrompt(this);
        orderCancelPopupWindow.setClickListener(new PopupWindowPrompt.OnClickListener() {
            @Override
            public void onClick(boolean ifClose) {
                // When ifClose is false, the cancel request is sent with whatever reason is
                // currently stored.
                if (!ifClose)
                    cancelPresenter.cancel(orderId,reason);
            }
        }, "真的要取消订单吗?", "您在稍等一会,快递接单后2小时就会上门,我们还有慢必赔的服务哦.", "我再等等", "仍要取消");
        return orderCancelPopupWindow;
    }

}
