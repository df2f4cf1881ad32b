/*
 * Shows one order's details, fetched through OrderPresenterImpl using the orderId Intent extra,
 * and routes button taps by the order's status. A query runs on every onStart and on each
 * pull-to-refresh; the spinner is switched on first and switched off in either callback.
 * orderInfoQuerySuccess fills the views and then stores the OrderInfo that myOnClick reads, so
 * clicks act on the last successful response. Statuses are compared with the toString of
 * OrderStatus constants to pick texts and targets for waiting-for-payment, in-process and closed
 * orders.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import pridania.user.R;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.enums.OrderStatus;
import pridania.user.presenter.OrderPresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.Toast;
import pridania.user.view.OrderDetailViwe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_detail_new)
public class OrderDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OrderDetailViwe {
    @ViewInject(R.id.orderDetail_SRL)   //下拉刷新
    private SwipeRefreshLayout orderDetailSRL;
    @ViewInject(R.id.tvRight)   //客服
    private TextView tvRight;
    @ViewInject(R.id.courierPortrait_IV)    //快递员头像
    private ImageView courierIV;
    @ViewInject(R.id.courierInfo_name_TV)   //快递员名字
    private TextView courierNameTV;
    @ViewInject(R.id.courierInfo_company_TV)    //快递员公司
    private TextView courierCompanyTV;
    @ViewInject(R.id.orderDetail_shipNo_TV)    //订单号
    private TextView orderNOTV;
    @ViewInject(R.id.orderDetail_orderId_TV)    //订单编号
    private TextView orderIdTV;
    @ViewInject(R.id.orderDetail_createAt_TV)    //下单时间
    private TextView createAtTV;
    @ViewInject(R.id.orderDetail_duration_TV)    //接单时效
    private TextView durationTV;
    @ViewInject(R.id.orderDetail_sendName_TV)    //发件人名
    private TextView sendNameTV;
    @ViewInject(R.id.orderDetail_sendAddress_TV)    //发件地址
    private TextView sendAddressTV;
    @ViewInject(R.id.orderDetail_receiveName_TV)    //收件人名
    private TextView receiveNameTV;
    @ViewInject(R.id.orderDetail_receiveAddress_TV)    //收件地址
    private TextView receiveAddressTV;
    @ViewInject(R.id.orderDetail_weight_TV)    //重量
    private TextView weightTV;
    @ViewInject(R.id.orderDetail_price_TV)    //费用
    private TextView priceTV;
    @ViewInject(R.id.orderDetail_queryLogistics_BT)    //物流查询
    private Button queryLogisticsBT;


    /**
     * Read from the Intent once and used by every query; it is 0 when the extra is absent.
     */
    private int orderId;

    private OrderInfo orderInfoEntity;

    private OrderPresenterImpl orderPresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "订单详细界面";
    }

    @Override
    protected void initVariable() {
        orderDetailSRL.setOnRefreshListener(this);
        orderPresenter = new OrderPresenterImpl(this);
        orderId = getIntent().getIntExtra("orderId", 0);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("地址详情");
        tvRight.setVisibility(View.GONE);
        orderDetailSRL.setColorSchemeResources(R.color.yellow, R.color.colorIcon, R.color.colorButton, R.color.colorHintOrange);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on the first show and on every return to this screen, so the details are
        // reloaded each time.
        orderDetailSRL.setRefreshing(true);
        orderPresenter.orderInfoQuery(orderId);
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

    /**
     * 刷新监听
     */
    @Override
    public void onRefresh() {
        orderDetailSRL.setRefreshing(true);
        orderPresenter.orderInfoQuery(orderId);
    }

    /**
     * 查询订单信息成功
     *
     * @param info OrderInfoEntity
     */
    @Override
    public void orderInfoQuerySuccess(OrderInfo info) {
        // Loads the courier photo with a placeholder and caches the transformed result on disk.
        Glide.with(context).load(info.getCourier_face()).placeholder(R.drawable.icone_head_portrait).diskCacheStrategy(DiskCacheStrategy.RESULT).into(courierIV);
        courierNameTV.setText(info.getCourier_name());
        // Several fields use setHint rather than setText, so their value shows only while the view
        // has no text. For a closed order, orderNOTV later gets real text.
        courierCompanyTV.setHint(info.getCourier_company());
        orderNOTV.setHint(info.getShip_no());
        // getStatus() must not be null here, since calling equals on null throws
        // NullPointerException.
        if (info.getStatus().equals(OrderStatus.waitpayment.toString())) {
            queryLogisticsBT.setText(OrderStatus.waitpayment.getChName());
        } else if (info.getStatus().equals(OrderStatus.process.toString())) {
            // For process, the status name is set as the button's hint, so it shows only while the
            // button has no text.
            queryLogisticsBT.setHint(OrderStatus.process.getChName());
        } else if (!info.getStatus().equals(OrderStatus.refund.toString()) && info.getStatus().equals(OrderStatus.close.toString())) {
            // For a closed order, the order-number line shows a cancel notice and the copy icon is
            // hidden. The courier block is shown only when courier_id is above 0.
            orderNOTV.setText("订单已取消");
            queryLogisticsBT.setText("重新下单");
            findViewById(R.id.orderDetail_copy_IV).setVisibility(View.GONE);
            findViewById(R.id.waitingCourier_courierInfo_RL).setVisibility(info.getCourier_id() > 0 ? View.VISIBLE : View.GONE);
        }
        // Labels are prefixed in code. For example, order_id 123 gives the hint "订单编号 123".
        orderIdTV.setHint("订单编号 " + String.valueOf(info.getOrder_id()));
        createAtTV.setHint("下单时间 " + info.getCreate_time());
        durationTV.setHint("接单时效 " + info.getDuration());
        // Name and phone are joined with one space, and in the address hints city and address go
        // on separate lines.
        sendNameTV.setText(info.getSender_name() + " " + info.getSender_tel());
        sendAddressTV.setHint(info.getSender_city() + "\n" + info.getSender_address());
        receiveNameTV.setText(info.getReceiver_name() + " " + info.getReceiver_tel());
        receiveAddressTV.setHint(info.getReceiver_city() + "\n" + info.getReceiver_address());
        // Weight gets a kg suffix and price a currency-sign prefix; for example, weight 2.5 shows
        // as 2.5kg.
        weightTV.setText(info.getWeight() + "kg");
        priceTV.setText("￥" + info.getPrice());
        if (orderDetailSRL.isRefreshing())
            orderDetailSRL.setRefreshing(false);
        // This is stored last. The click cases below read it and do nothing before one successful
        // query.
        orderInfoEntity = info;
    }

    /**
     * 查询订单信息失败
     *
     * @param msg  失败信息
     * @param code 失败码
     */
    @Override
    public void orderInfoQueryFail(String msg, int code) {
        // Code 1000 calls showOutLogin instead of showing a toast; every other code shows msg.
        if (code == 1000) {
            showOutLogin();
        } else {
            Toast.showLong(context, msg);
        }
        if (orderDetailSRL.isRefreshing())
            orderDetailSRL.setRefreshing(false);
    }

    @Override
    public void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.orderDetail_shipNo_TV:
            case R.id.orderDetail_copy_IV:
                // Does nothing before the first successful query, and copies the ship number only
                // while the status is process.
                if (orderInfoEntity == null) break;
                if (orderInfoEntity.getStatus().equals(OrderStatus.process.toString())) {
                    copy(orderInfoEntity.getShip_no());
                }
                break;
            case R.id.orderDetail_queryLogistics_BT://待支付跳到支付
                if (orderInfoEntity == null) break;
                // The action depends on status. For waitpayment, the whole serializable OrderInfo
                // goes to UncompletedPayActivity and this screen finishes. For process, the order
                // id and ship number go to QueryLogisticsActivity and this screen finishes. For
                // close, SendExpressActivity opens with both address ids and this screen stays
                // open.
                if (orderInfoEntity.getStatus().equals(OrderStatus.waitpayment.toString())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderInfoEntity", orderInfoEntity);
                    bundle.putBoolean("isDetail", true);
                    CoreApp.getInstance().openActivity(UncompletedPayActivity.class, bundle);
                    finish();
                } else if (orderInfoEntity.getStatus().equals(OrderStatus.process.toString())) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", orderInfoEntity.getOrder_id());
                    bundle.putString("ship_no", orderInfoEntity.getShip_no());
                    CoreApp.getInstance().openActivity(QueryLogisticsActivity.class, bundle);
                    finish();
                } else if (orderInfoEntity.getStatus().equals(OrderStatus.close.toString())) {
                    startActivity(new Intent(context, SendExpressActivity.class).putExtra("senderAddrId", orderInfoEntity.getSender_addr_id()).putExtra("receiverAddrId", orderInfoEntity.getReceiver_addr_id()));
                }
                break;
            case R.id.courierInfo_call_IV://联系快递员
                if (orderInfoEntity == null) break;
                // There is no status check here, so the call goes to the courier phone of any
                // loaded order.
                call(orderInfoEntity.getCourier_tel());
                break;
            default:
                super.myOnClick(v);
        }
    }
}
