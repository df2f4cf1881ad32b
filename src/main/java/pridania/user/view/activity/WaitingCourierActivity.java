/*
 * Shows a shipping order while it waits for a courier, with the map, sender details, optional
 * recipient list and courier card. The boolean intent extra "isSend" picks the entry mode: send
 * mode fills the recipient list from an OrderShipEntity, and the other mode reads an
 * OrderUncompletedBean, joins a socket room and asks the presenter for order info. A successful
 * query joins the room by order key, then either shows the courier or falls back to
 * shipOrderQuery. Socket events arrive as EventBus Intents between onStart and onStop, and pickup
 * success hands off to UncompletedPayActivity. Cancelling goes through a confirmation popup that
 * calls OrderModel, emits closeOrder and finishes.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.adapter.ReceiveAddressAdapter;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.MyAMAap;
import pridania.user.model.OrderModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.model.bean.OrderUncompletedBean;
import pridania.user.model.bean.OrderUncompletedPayInfoEntity;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.presenter.WaitingCourierPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.wedget.PopupWindows;
import pridania.user.utils.wedget.SpaceItemDecoration;
import pridania.user.view.WaitingCourierView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_waiting_courier_old)
public class WaitingCourierActivity extends BaseActivity implements WaitingCourierView, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.waitingCourier_SRL)
    private SwipeRefreshLayout waitingCourierSRL;

    @ViewInject(R.id.mapview)
    private MapView mapView;

    @ViewInject(R.id.courier_IV)
    private ImageView courierIV;

    @ViewInject(R.id.courierName_TV)
    private TextView courierNameTV;

    @ViewInject(R.id.courierCompany_TV)
    private TextView courierCompanyTV;

    @ViewInject(R.id.courierTel_TV)
    private TextView courierTelTV;

    @ViewInject(R.id.courierPersonnel_RL)
    private RelativeLayout courierPersonnelRL;

    @ViewInject(R.id.contactAddress_TV)
    private TextView contactAddressTV;

    @ViewInject(R.id.contactType_TV)
    private TextView contactTypeTV;

    @ViewInject(R.id.contactName_TV)
    private TextView contactNameTV;

    @ViewInject(R.id.contactPhone_TV)
    private TextView contactPhoneTV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.editAddress_BT)
    private Button editAddressBT;

    @ViewInject(R.id.address_brief_LL)
    private LinearLayout addressBriefLL;

    @ViewInject(R.id.waiting_courier_list_RV)
    private RecyclerView receiveRV;

    /**
     * Map helper built on mapView in initVariable; deactivated in onPause.
     */
    private MyAMAap myAMAap;
    /**
     * Set only in non-send mode; visibleOrder reads it first when filling sender details.
     */
    private OrderUncompletedBean orderUncompleted;
    /**
     * Set only in send mode; the sender fallback in visibleOrder and the recipient list come from
     * it.
     */
    private OrderShipEntity orderShipEntity;
    private boolean isSend;

    /**
     * Shared socket from MyApplication; used for the room joins and for closeOrder after a cancel.
     */
    private Socket socket;
    private WaitingCourierPresenterImpl waitingCourierPresenter;
    /**
     * First sender address from the intent data; reused as the room key in the closeOrder emit.
     */
    private String sendAddress;
    /**
     * Defaults to 0 when the "orderId" extra is absent in send mode.
     */
    private int orderId;

    private ReceiveAddressAdapter receiveAddressAdapter;
    /**
     * The adapter keeps this same list instance, so refreshData and the delete click change it in
     * place and must not reassign it.
     */
    private List<OrderUncompletedPayInfoEntity.OrderDetailsBean> receiveList = new ArrayList<>();

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "等待快递员界面";
        // AMap's MapView needs the saved state here, and every later lifecycle call forwarded
        // below, for the map to render and release correctly.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        myAMAap = new MyAMAap(this, mapView);
        // MyAMAap calls the listener on every camera move; this screen shows no district.
        myAMAap.setDistrictLocationListener(new MyAMAap.DistrictLocationListener() {
            @Override
            public void districtChange(String dis) {
            }

            @Override
            public void locationLatLng(double lat, double lng) {
            }
        });
        myAMAap.setUpMap();
        // Obtained before getIntentData runs at the end of this method, because non-send mode
        // emits a join on it there.
        socket = MyApplication.getInstance().getSocket();
        waitingCourierPresenter = new WaitingCourierPresenterImpl(this);

        waitingCourierSRL.setOnRefreshListener(this);

        // Created before getIntentData, because send mode calls refreshData, which notifies this
        // adapter.
        receiveAddressAdapter = new ReceiveAddressAdapter(receiveList);

        receiveRV.setHasFixedSize(true);
        receiveRV.setLayoutManager(new LinearLayoutManager(context));
        receiveRV.addItemDecoration(new SpaceItemDecoration(5));
        receiveRV.setAdapter(receiveAddressAdapter);

        receiveAddressAdapter.setOnItemClickListener(new ReceiveAddressAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, OrderUncompletedPayInfoEntity.OrderDetailsBean orderDetail) {
                // Only the delete button inside a row is handled; it drops the row from the local
                // list without any server call.
                switch (view.getId()) {
                    case R.id.editAddress_BT:
                        receiveList.remove(orderDetail);
                        receiveAddressAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        /*初始状态 不显示快递员信息*/
        courierPersonnelRL.setVisibility(View.GONE);
        // Runs last, so the socket, presenter and adapter it uses already exist.
        getIntentData();
    }

    @Override
    protected void initLayout() {
        tvRight.setText("取消订单");
        setTitle("等待快递员");
        tvRight.setTextColor(getResources().getColor(R.color.white));
        setSystemBarTint(findViewById(R.id.myTitle));

        editAddressBT.setVisibility(View.GONE);
        // Reads fields that getIntentData sets. If those fields are still null, the address block
        // is hidden.
        visibleOrder();

        waitingCourierSRL.setColorSchemeResources(R.color.yellow, R.color.colorIcon,
                R.color.colorButton, R.color.colorHintOrange);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so non-sticky courier events
        // posted while the screen is stopped never reach expressStatusEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the map helper's location work while paused, alongside the MapView pause.
        myAMAap.deactivate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void getIntentData() {
        // The assignment both stores the flag and chooses the branch. Send mode needs the
        // "orderShipEntity" extra, because its send address is read at once. The spinner set here
        // stays on until a query callback, a jump_ship event or a pull refresh ends it.
        if (isSend = getIntent().getBooleanExtra("isSend", false)) { //发件 显示收件列表
            waitingCourierSRL.setRefreshing(true);
            orderShipEntity = (OrderShipEntity) getIntent().getSerializableExtra("orderShipEntity");
            orderId = getIntent().getIntExtra("orderId", 0);
            sendAddress = orderShipEntity.getSend_address();
            // The recipients are converted by serializing them to JSON and parsing them back as a
            // list of OrderDetailsBean, so fields carry over only where the JSON names match.
            Type type = new TypeToken<ArrayList<OrderUncompletedPayInfoEntity.OrderDetailsBean>>() {
            }.getType();
            List<OrderUncompletedPayInfoEntity.OrderDetailsBean> order_details = GsonUtils.getInstance()
                    .fromJson(GsonUtils.getInstance().toJson(orderShipEntity.getReceiveList()), type);
            refreshData(order_details);
        } else {  // 非发件 查询订单并加入房间
            // Non-send mode needs the "orderUncompleted" extra. Its first list entry supplies the
            // sender address.
            orderUncompleted = (OrderUncompletedBean) getIntent().getSerializableExtra("orderUncompleted");
            Log.e(TAG, GsonUtils.getInstance().toJson(orderUncompleted));
            orderId = orderUncompleted.getOrder_id();
            if (orderUncompleted.getList() != null) {
                sendAddress = orderUncompleted.getList().get(0).getSend_address();
            }
            // The result arrives in orderInfoQuerySuccess or orderInfoQueryFail.
            waitingCourierPresenter.orderInfoQuery(orderId);

            if (orderUncompleted.getList() != null) {
                // Joins the room keyed by user id and send address. orderInfoQuerySuccess joins
                // again later using the order key.
                socket.emit(SocketConfig.join.toString(), AppSetting.getInstance().getString(Constant.USER_ID, ""), orderUncompleted.getList().get(0).getSend_address());
            }
        }
    }

    @Override
    public void myOnClick(View view) {

        super.myOnClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                showShipOrderCancelPopwindow();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void expressStatusEvent(Intent intent) {
        String action = intent.getAction();
        // Dispatches by comparing the Intent action with SocketConfig constant names. Only
        // jump_ship and jump_waitpayment change the screen; the other branches just log.
        if (action.equals(SocketConfig.courier_totle.name())) {//附近的快递员数
            Log.e(TAG, "附近的快递员数=" + intent.getIntExtra("num", 0));
        } else if (action.equals(SocketConfig.jump_ship.name())) {//快递员接单
            Log.e(TAG, "快递员已接单=" + intent.getIntExtra("courier_id", 0));
            setTitle("快递员已接单");

            // Re-queries so orderInfoQuerySuccess can fill the courier card from the server.
            waitingCourierPresenter.orderInfoQuery(orderId);
            waitingCourierSRL.setRefreshing(false);
        } else if (action.equals(SocketConfig.jump_fillsingle.name())) {//快递员填写面单
            Log.e(TAG, "快递员会填写面单=" + intent.getIntExtra("courier_id", 0));

        } else if (action.equals(SocketConfig.jump_refresh.name())) {//快递员核实快递信息
            Log.e(TAG, "快递员核实化快递信息=" + intent.getIntExtra("courier_id", 0));
        } else if (action.equals(SocketConfig.jump_waitpayment.name())) {//快递员收件成功
            Log.e(TAG, "快递员收件成功=" + intent.getIntExtra("courier_id", 0));
            // Passes the same orderId to the payment screen, and finishing keeps Back from
            // returning to this waiting screen.
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderId);
            CoreApp.getInstance().openActivity(UncompletedPayActivity.class, bundle);
            finish();
        }
    }

    @Override
    public void orderInfoQuerySuccess(OrderInfo orderInfoEntity) {
        // Runs on every successful query, including each pull refresh, so the join repeats each
        // time.
        socket.emit(SocketConfig.join.toString(), AppSetting.getInstance().getString(Constant.USER_ID, ""), orderInfoEntity.getOrder_key());
        // An empty courier phone is taken to mean nobody has accepted yet, so shipOrderQuery is
        // sent with the order key in place of showing the card.
        if (StringUtils.isEmpty(orderInfoEntity.getCourier_tel())) {
            waitingCourierPresenter.shipOrderQuery(orderId, orderInfoEntity.getOrder_key());
            Log.e(TAG, "没有快递员");
        } else {
            // Loads the courier photo with a placeholder and caches the transformed result on
            // disk.
            Glide.with(this).load(orderInfoEntity.getCourier_face())
                    .placeholder(R.drawable.icone_center_nor)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(courierIV);
            courierNameTV.setText(orderInfoEntity.getCourier_name());
            courierTelTV.setText(orderInfoEntity.getCourier_tel());
            courierPersonnelRL.setVisibility(View.VISIBLE);
            setTitle("快递员已接单");
        }
        // Ends the spinner on both branches, as the fail callback does.
        waitingCourierSRL.setRefreshing(false);
    }

    @Override
    public void orderInfoQueryFail(String errorMsg, int errorCode) {
        Toast.showLong(context, errorMsg);
        waitingCourierSRL.setRefreshing(false);
    }

    /**
     * Presenter callback. The popup's cancel button uses OrderModel directly with its own
     * callback, which also finishes.
     */
    @Override
    public void pendOrderCancelSuccess() {
        finish();
    }

    @Override
    public void pendOrderCancelFail(String errorMsg, int errorCode) {
        Toast.showLong(context, errorMsg);
    }

    /**
     * Prefers the uncompleted order's first entry, then the ship entity, and otherwise hides the
     * sender block. The address shown is the plain join of address and detail, for example "Road
     * 5" + "Room 2" gives "Road 5Room 2".
     */
    private void visibleOrder() {
        contactTypeTV.setText("寄件人");
        contactTypeTV.setBackgroundResource(R.drawable.text_bg_yellow);
        contactTypeTV.setTextColor(ContextCompat.getColor(this, R.color.yellowIcon));
        if (orderUncompleted != null && orderUncompleted.getList() != null) {
            contactNameTV.setText(orderUncompleted.getList().get(0).getSend_name());
            contactPhoneTV.setText(orderUncompleted.getList().get(0).getSend_tel());
            contactAddressTV.setText(orderUncompleted.getList().get(0).getSend_address() + orderUncompleted.getList().get(0).getSend_address_detail());
        } else if (orderShipEntity != null) {
            contactNameTV.setText(orderShipEntity.getSend_name());
            contactPhoneTV.setText(orderShipEntity.getSend_tel());
            contactAddressTV.setText(orderShipEntity.getSend_address() + orderShipEntity.getSend_address_detail());
        } else {
            addressBriefLL.setVisibility(View.GONE);
        }
    }

    /**
     * The view and the popup are created once and then reused for every later tap on tvRight.
     */
    private View orderCancelView;
    private PopupWindow orderCancelPopupWindow;

    public void showShipOrderCancelPopwindow() {
        // popupWindows is created on first use and shared by the show calls in the popup's
        // buttons.
        if (popupWindows == null) {
            popupWindows = new PopupWindows();
        }
        if (orderCancelView == null) {
            orderCancelView = LayoutInflater.from(context).inflate(R.layout.pop_common, null);
        }
        if (orderCancelPopupWindow == null) {
            orderCancelPopupWindow = initShipOrderCancelPopupWindow(orderCancelView);
        }
        // Guards against showing the same window twice on repeated taps.
        if (!orderCancelPopupWindow.isShowing()) {
            popupWindows.showPopwindowCenter(orderCancelView, orderCancelPopupWindow);
        }
    }

    public PopupWindow initShipOrderCancelPopupWindow(View view) {
        // This local shadows the field. The button listeners capture the local, which is the same
        // instance that is returned and stored in the field.
        final PopupWindow orderCancelPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView commonIV = (ImageView) view.findViewById(R.id.common_IV);
        TextView commonMgsTV = (TextView) view.findViewById(R.id.commonMgs_TV);
        Button okBT = (Button) view.findViewById(R.id.commonFinish_BT);
        Button noBT = (Button) view.findViewById(R.id.commonCancel_BT);

        commonIV.setImageResource(R.drawable.icon_popup_login);
        commonMgsTV.setText("真的要取消订单吗？");
        okBT.setText("取消订单");
        noBT.setText("继续呼叫");

        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the same showPopwindowCenter call that the "continue" button makes alone,
                // then sends the cancel request.
                popupWindows.showPopwindowCenter(view, orderCancelPopupWindow);
                new OrderModel().pendOrderCancel(orderId, new HttpRequestCallBack() {
                    @Override
                    public void requestSuccess(HttpResponseBean httpResponseBean) {
                        String order_id = String.valueOf(orderId);
                        // The close message uses the same send address key the room was joined
                        // with, not the order key.
                        String key = sendAddress;

                        Log.e(TAG, "courier_id= " + "\t" + "order_id=" + order_id + "\t" + "key=" + key);

                        //发送断开连接消息
                        socket.emit(SocketConfig.closeOrder.toString(), "0", orderId, key);

                        // The screen closes only after the server confirms the cancel. On failure,
                        // the server message is shown in a toast and the screen stays.
                        finish();
                    }

                    @Override
                    public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                        Toast.showLong(context, httpResponseBean.getMsg());
                    }
                });
            }
        });
        noBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only calls showPopwindowCenter on the open popup; the order is left untouched.
                popupWindows.showPopwindowCenter(view, orderCancelPopupWindow);
            }
        });
        return orderCancelPopupWindow;
    }

    /**
     * Triggered by the swipe gesture. The spinner is turned on only if it is not already showing,
     * and the order is queried again; in send mode this uses the orderId extra.
     */
    @Override
    public void onRefresh() {
        if (!waitingCourierSRL.isRefreshing()) {
            waitingCourierSRL.setRefreshing(true);
        }
        waitingCourierPresenter.orderInfoQuery(orderId);
    }

    private void refreshData(List<OrderUncompletedPayInfoEntity.OrderDetailsBean> order_details) {
        Log.e(TAG, "刷新数据");
        // Clears and refills the same list instance so the adapter sees the change, then redraws
        // every row.
        if (receiveList.size() > 0) {
            receiveList.clear();
        }
        receiveList.addAll(order_details);
        receiveAddressAdapter.notifyDataSetChanged();
    }
}
