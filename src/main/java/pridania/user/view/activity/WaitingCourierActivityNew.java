/*
 * Shows an order while it waits for a courier to accept it and then to collect it, switching the
 * layout once the order carries a courier phone number. getIntentData reads the launch extras,
 * joins the socket room for the sender city and asks the presenter for the order. The presenter
 * answers through orderInfoQuerySuccess or orderInfoQueryFail, which also stop the pull-to-refresh
 * spinner. Socket events arrive as Intents over EventBus between onStart and onStop: acceptance
 * re-queries the order, and collection opens the pay screen. One shared handler schedules a
 * patience prompt, and one prompt window serves both that prompt and cancellation through the
 * presenter.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.adapter.ReceiveAddressAdapter;
import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.model.bean.OrderUncompletedPayInfoEntity;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.presenter.WaitingCourierPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.DateUtils;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.wedget.PopupWindowOrderAddress;
import pridania.user.utils.wedget.PopupWindowPrompt;
import pridania.user.view.WaitingCourierView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 等待快递员接单界面
 */

@ContentView(R.layout.activity_waiting_courier)
public class WaitingCourierActivityNew extends BaseActivity implements WaitingCourierView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Counts the waiting time; orderInfoQuerySuccess back-dates its base by the server's notify
     * time.
     */
    @ViewInject(R.id.waiting_notifyTime_CHR)
    private Chronometer chronometer;

    @ViewInject(R.id.waitingCourier_orderState_IV)
    private ImageView orderStateIV;

    @ViewInject(R.id.waitingCourier_hinTiem_TV)
    private TextView hinTiemTV;

    @ViewInject(R.id.waitingCourier_LL)
    private LinearLayout waitingCourierLL;

    @ViewInject(R.id.waitingCourier_fetchCode_LL)
    private LinearLayout fetchCodeLL;

    @ViewInject(R.id.waitingCourier_courierInfo_RL)
    private RelativeLayout courierInfoRL;

    @ViewInject(R.id.courierPortrait_IV)
    private ImageView courierIV;

    @ViewInject(R.id.receiveInfo_TV)
    private TextView receiveInfoTV;

    @ViewInject(R.id.receiveAddressInfo_TV)
    private TextView receiveAddressTV;

    @ViewInject(R.id.courierInfo_name_TV)
    private TextView courierNameTV;

    @ViewInject(R.id.courierInfo_company_TV)
    private TextView courierCompanyTV;

    @ViewInject(R.id.waitingCourier_fetchCode_TV)
    private TextView fetchCodeTV;

    @ViewInject(R.id.waitingCourier_courietTiem_TV)
    private TextView courierTiemTV;

    @ViewInject(R.id.waitingCourier_SRL)
    private SwipeRefreshLayout waitingCourierSRL;

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.waitingCourier_progress_CL)
    private ConstraintLayout progressCL;

    /**
     * Socket held by the application; used to join the order's city room and to announce a
     * cancellation.
     */
    private Socket socket;
    /**
     * Null until it comes from the intent or a successful query. The courier call and the address
     * popup read it without a null check.
     */
    private OrderInfo orderInfo;
    /**
     * Falls back to 0 when the intent has no order id; every presenter query and cancel uses this
     * value.
     */
    private int orderId;
    private WaitingCourierPresenterImpl waitingCourierPresenter;
    private PopupWindowOrderAddress orderAddressPW;//订单收件地址
    /**
     * This same list instance is given to the adapter, so it is changed in place and then the
     * adapter is notified.
     */
    private List<OrderUncompletedPayInfoEntity.OrderDetailsBean> receiveList = new ArrayList<>();
    private ReceiveAddressAdapter receiveAddressAdapter;
    /**
     * Set once the order has a courier phone number; the delayed prompt checks it so the prompt is
     * not shown after a courier accepts.
     */
    private boolean isShip;
    /**
     * Courier taking time in epoch milliseconds; the estimated time shown on screen is derived
     * from it.
     */
    private long courierTime;
    private OrderShipEntity orderShipEntity;
    /**
     * Chooses which branch of getIntentData reads the extras.
     */
    private boolean isSend;
    private String sendAddress;
    private PopupWindowPrompt orderCancelPopupWindow;
    /**
     * Created with the activity, so posted runnables run on the thread that built it; onDestroy
     * clears all of its pending callbacks.
     */
    private Handler handler = new Handler();

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "等待快递员界面";
    }

    @Override
    protected void initVariable() {
        socket = MyApplication.getInstance().getSocket();
        waitingCourierPresenter = new WaitingCourierPresenterImpl(this);
        waitingCourierSRL.setOnRefreshListener(this);
        //设置收件地址适配器
        receiveAddressAdapter = new ReceiveAddressAdapter(receiveList);
        // Only the edit-address button is handled, and it just drops that entry from the shared
        // list.
        receiveAddressAdapter.setOnItemClickListener(new ReceiveAddressAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, OrderUncompletedPayInfoEntity.OrderDetailsBean orderDetailsBean) {
                switch (view.getId()) {
                    case R.id.editAddress_BT:
                        receiveList.remove(orderDetailsBean);
                        receiveAddressAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        // Runs last because it uses the socket, presenter, refresh layout and adapter set up
        // above.
        getIntentData();
    }

    @Override
    protected void initLayout() {
        tvRight.setText("客服");
        setTitle("等待接单");
        tvRight.setTextColor(getResources().getColor(R.color.white));
        setSystemBarTint(findViewById(R.id.myTitle));
        // Fills the sender name and address from whichever of orderInfo or orderShipEntity is
        // already set; if neither is set, both fields are left blank.
        visibleOrder();
        //刷新控件颜色
        waitingCourierSRL.setColorSchemeResources(R.color.yellow, R.color.colorIcon,
                R.color.colorButton, R.color.colorHintOrange);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode=" + requestCode + "\t" + "resultCode=" + resultCode);
        // Any returning result that carries isCancel true closes this screen; the request code is
        // not checked.
        if (data != null) {
            boolean isCancel = data.getBooleanExtra("isCancel", false);
            if (isCancel) finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so socket events only reach this screen while it
        // is visible.
        EventBus.getDefault().register(this);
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a prompt that is still waiting, so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //获取意图传参
    public void getIntentData() {
        isSend = getIntent().getBooleanExtra("isSend", false);
        if (isSend) {
            // The spinner stays on until orderInfoQuerySuccess or orderInfoQueryFail turns it off.
            waitingCourierSRL.setRefreshing(true);
            orderShipEntity = (OrderShipEntity) getIntent().getSerializableExtra("orderShipEntity");
            orderId = getIntent().getIntExtra("orderId", 0);
            sendAddress = orderShipEntity.getSend_address();
            // The receive list is serialised to JSON and parsed back, which converts its elements
            // into OrderDetailsBean for the adapter.
            Type type = new TypeToken<ArrayList<OrderUncompletedPayInfoEntity.OrderDetailsBean>>() {
            }.getType();
            List<OrderUncompletedPayInfoEntity.OrderDetailsBean> orderDetailsBeanList = GsonUtils.getInstance().fromJson(
                    GsonUtils.getInstance().toJson(orderShipEntity.getReceiveList()), type);
            refreshData(orderDetailsBeanList);
        } else {
            orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderUncompleted");
            Log.e(TAG, GsonUtils.getInstance().toJson(orderInfo));
            if (orderInfo != null) {
                // Joins the room early when the order came in the intent; orderInfoQuerySuccess
                // joins again after every query.
                socket.emit(SocketConfig.join.toString(), AppSetting.getInstance().getString(Constant.USER_ID, ""), orderInfo.getSender_city());
                orderId = orderInfo.getOrder_id();
            } else {
                orderId = getIntent().getIntExtra("orderId", 0);
            }
        }
        // Every path ends with one query for orderId, which is 0 when no id was found.
        waitingCourierPresenter.orderInfoQuery(orderId);
    }

    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                callService();
                break;
            case R.id.receiveDown_IV:
                // Built once with the orderInfo of that moment; a later orderInfo is not passed on
                // to the popup.
                if (orderAddressPW == null) {
                    orderAddressPW = new PopupWindowOrderAddress(this, tvRight, orderInfo);
                }
                orderAddressPW.showPopwindow();
                break;
            case R.id.waitingCourier_cancel_BT:
                // With a courier assigned, cancelling goes through OrderCancelActivity with
                // request code 0x7B (123), and the result returns to onActivityResult. Without a
                // courier, a confirmation prompt is shown instead.
                if (orderInfo != null && orderInfo.getCourier_id() > 0) {
                    startActivityForResult(new Intent(this, OrderCancelActivity.class)
                            .putExtra("orderId", orderId)
                            .putExtra("courierId", orderInfo.getCourier_id())
                            .putExtra("orderKey",
                                    orderInfo.getSender_city()), 0x7B);
                    return;
                }
                showShipOrderCancelPopwindow(view);
                // The same window is reused by popupWindow with other text, so each path sets all
                // four labels every time.
                orderCancelPopupWindow.setTitleTV("真的要取消订单吗?");
                orderCancelPopupWindow.setMgsTV(" ");
                orderCancelPopupWindow.setCancelBT("仍要取消");
                orderCancelPopupWindow.setFinishBT("我再等等");
                break;
            case R.id.waitingCourier_add_BT:
                startActivity(new Intent(this, SendExpressActivity.class));
                // Closes this screen so Back does not return to it after a new shipment is
                // started.
                finish();
                break;
            case R.id.waitingCourier_compensate_LL:
                Bundle bundle = new Bundle();
                bundle.putString("url", ApiUrl.SERVICE);
                bundle.putString("title", "快捷通寄件保证");
                CoreApp.getInstance().openActivity(WebActivity.class, bundle);
                break;
            case R.id.courierInfo_call_IV:
                call(orderInfo.getCourier_tel());
                break;
        }
    }

    /**
     * Compares the Intent action against enum constant names in turn; an action that matches none
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void expressStatusEvent(Intent event) {
        String action = event.getAction();
        if (action.equals(SocketConfig.courier_totle.name())) {
            Log.e(TAG, "附近的快递员数=" + event.getIntExtra("num", 0));
            return;
        }
        if (action.equals(SocketConfig.jump_ship.name())) {
            Log.e(TAG, "快递员已接单=" + event.getIntExtra("courier_id", 0));
            setTitle("等待取件");

            // Re-queries so that the success handler receives the courier details and switches the
            // layout.
            waitingCourierPresenter.orderInfoQuery(orderId);
            waitingCourierSRL.setRefreshing(false);
            return;
        }
        if (action.equals(SocketConfig.jump_fillsingle.name())) {
            Log.e(TAG, "快递员会填写面单=" + event.getIntExtra("courier_id", 0));
            return;
        }
        if (action.equals(SocketConfig.jump_refresh.name())) {
            Log.e(TAG, "快递员核实化快递信息=" + event.getIntExtra("courier_id", 0));
            return;
        }
        // The courier has collected the parcel: open the pay screen for the same orderId and close
        // this one.
        if (action.equals(SocketConfig.jump_waitpayment.name())) {
            Log.e(TAG, "快递员收件成功=" + event.getIntExtra("courier_id", 0));
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderId);
            CoreApp.getInstance().openActivity(UncompletedPayActivity.class, bundle);
            finish();
            return;
        }
    }

    @Override
    public void orderInfoQuerySuccess(OrderInfo order) {
        orderInfo = order;
        // Joins on every successful query, including refreshes.
        socket.emit(SocketConfig.join.toString(), AppSetting.getInstance().getString(Constant.USER_ID, ""), orderInfo.getSender_city());
        // A non-empty courier phone number is taken to mean that a courier has accepted the order.
        if (!StringUtils.isEmpty(order.getCourier_tel())) {
            orderStateIV.setImageResource(R.mipmap.ic_order_state_ship);
            Glide.with(this).load(order.getCourier_face()).placeholder(R.drawable.icone_center_nor).diskCacheStrategy(DiskCacheStrategy.RESULT).into(courierIV);
            courierNameTV.setText(order.getCourier_name());
            courierCompanyTV.setHint(order.getCourier_company());
            fetchCodeTV.setText(order.getFetch_code());
            setTitle("等待取件");
            courierInfoRL.setVisibility(View.VISIBLE);
            waitingCourierLL.setVisibility(View.VISIBLE);
            hinTiemTV.setVisibility(View.GONE);
            progressCL.setVisibility(View.GONE);
            isShip = true;
        } else {
            int notifyTime = order.getNotify_time();
            // Moves the base back by notifyTime seconds; for example, notifyTime 120 makes the
            // chronometer start at 02:00.
            chronometer.setBase(SystemClock.elapsedRealtime() - (notifyTime * 1000));
            chronometer.start();
            // A stored local copy means the prompt was already shown once, because popupWindow
            // saves the order.
            OrderInfo localOrderInfo = (OrderInfo) DatabaseHelper.findById(OrderInfo.class, orderInfo.getOrder_id());
            // Past 900 seconds the prompt is shown immediately, but only when no local copy
            // exists; otherwise nothing is scheduled.
            if (notifyTime > 15 * 60 && localOrderInfo == null) {
                popupWindow();
            } else if (notifyTime <= 15 * 60) {
                // Under 900 seconds, the prompt is scheduled for when the 900 would be reached.
                // For example, notifyTime 300 gives (900 - 300) * 1000 = 600000 ms, which is 10
                // minutes. A refresh replaces the prompt still waiting.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShip) {
                            popupWindow();
                        }
                    }
                }, (15 * 60 - notifyTime) * 1000);
            }
            Log.e(TAG, "没有快递员");
            waitingCourierLL.setVisibility(View.GONE);
            // Also asks the presenter for the shipping state by order id and order key.
            waitingCourierPresenter.shipOrderQuery(orderId, orderInfo.getOrder_key());
        }
        courierTime = DateUtils.strToDateLong(order.getTaking_time()).getTime();
        // Adds 2450 * 3000 = 7,350,000 ms (122.5 minutes) to the taking time and formats the
        // result with dateToHour.
        String time = DateUtils.dateToHour(new Date(courierTime + (2450 * 3000)));
        courierTiemTV.setText(time);
        // The same time string is placed into the hint through a string resource.
        hinTiemTV.setHint(getString(R.string.courier_hinTiem, time));
        receiveInfoTV.setText(order.getSender_name() + " " + order.getSender_tel());
        receiveAddressTV.setHint(order.getSender_city() + "\n" + order.getSender_address());
        if (waitingCourierSRL.isRefreshing()) {
            waitingCourierSRL.setRefreshing(false);
        }
    }

    @Override
    public void orderInfoQueryFail(String msg, int code) {
        Toast.showLong(context, msg);
        if (waitingCourierSRL.isRefreshing()) {
            waitingCourierSRL.setRefreshing(false);
        }
    }

    @Override
    public void pendOrderCancelSuccess() {
        Toast.showShort(context, "订单已取消");
        // Tells the socket server which courier, order and city the cancellation applies to;
        // orderInfo must already be loaded here.
        socket.emit(SocketConfig.closeOrder.toString(), orderInfo.getCourier_id()
                , orderId, orderInfo.getSender_city());
        finish();
    }

    @Override
    public void pendOrderCancelFail(String msg, int code) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.showLong(context, msg);
        }
    }

    /**
     * Fills the sender fields from local data before the server answers; orderInfoQuerySuccess
     * overwrites them later.
     */
    private void visibleOrder() {
        String receiveInfo = "";
        String receiveAddress = "";
        if (orderInfo != null) {
            receiveInfo = orderInfo.getSender_name() + " " + orderInfo.getSender_tel();
            receiveAddress = orderInfo.getSender_city() + "\n" + orderInfo.getSender_address();
        } else if (orderShipEntity != null) {
            receiveInfo = orderShipEntity.getSend_name() + " " + orderShipEntity.getSend_tel();
            receiveAddress = orderShipEntity.getSend_address() + "\n" + orderShipEntity.getSend_address_detail();
        }
        receiveInfoTV.setText(receiveInfo);
        receiveAddressTV.setHint(receiveAddress);
    }

    @Override
    public void onRefresh() {
        // A pull gesture has already set refreshing; the check also covers calls made without a
        // gesture.
        if (!waitingCourierSRL.isRefreshing()) {
            waitingCourierSRL.setRefreshing(true);
        }
        waitingCourierPresenter.orderInfoQuery(orderId);
    }

    /**
     * 刷新数据
     */
    private void refreshData(List<OrderUncompletedPayInfoEntity.OrderDetailsBean> order_details) {
        Log.e(TAG, "刷新数据");
        // Replaces the contents rather than the list object, so the adapter keeps the same
        // reference.
        receiveList.clear();
        receiveList.addAll(order_details);
        receiveAddressAdapter.notifyDataSetChanged();
    }

    private void visibleHintTiem() {

    }

    /**
     * 显示订单取消对话框，需要时先创建
     */
    public void showShipOrderCancelPopwindow(View parentView) {
        // Only one prompt instance is created and then reused for both cancel and patience text.
        if (orderCancelPopupWindow == null) {
            orderCancelPopupWindow = initShipOrderCancelPopupWindow();
        }
        // Skips showing when the prompt is already visible or the activity is finishing or
        // destroyed.
        if (!orderCancelPopupWindow.isShowing()) {
            if (isActivityExist()) {
                orderCancelPopupWindow.showPopwindow(parentView);
            }
        }
    }


    public PopupWindowPrompt initShipOrderCancelPopupWindow() {
        PopupWindowPrompt orderCancelPopupWindow = new PopupWindowPrompt(this);
        //设置对话框监听
        orderCancelPopupWindow.setClickListener(new PopupWindowPrompt.OnClickListener() {
            @Override
            public void onClick(boolean isFinish) {
                // Only a click reported with isFinish false asks the presenter to cancel; the
                // outcome comes back through pendOrderCancelSuccess or pendOrderCancelFail.
                if (!isFinish) {
                    waitingCourierPresenter.pendOrderCancel(orderId);
                }
            }
        });
        return orderCancelPopupWindow;
    }

    private void popupWindow() {
        showShipOrderCancelPopwindow(tvRight);
        orderCancelPopupWindow.setTitleTV("温馨提示");
        orderCancelPopupWindow.setMgsTV("现在是下单高峰期，请耐心等待！");
        orderCancelPopupWindow.setCancelBT("取消订单");
        orderCancelPopupWindow.setFinishBT("继续等待");
        // Saving the order locally is the marker that stops later queries past 900 seconds from
        // showing the prompt again.
        DatabaseHelper.saveOrUpdate(orderInfo);
    }

    /**
     * isDestroyed exists only from API 17; on older devices only isFinishing is checked.
     */
    private boolean isActivityExist() {
        boolean isExist = true;
        if (isFinishing()) {
            isExist = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                isExist = false;
            }
        }
        return isExist;
    }
}
