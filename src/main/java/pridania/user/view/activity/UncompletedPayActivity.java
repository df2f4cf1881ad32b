/*
 * Payment screen for one order. The order comes either from the intent as a serialized OrderInfo
 * when isDetail is true, or from UncompletedPayPresenterImpl querying by orderId; either way
 * orderInfoQuerySuccess stores it and renders sender, courier, weight, price and the amount to
 * pay. A coupon picked in CouponActivity is written into the stored order and re-rendered. The
 * Alipay and WeChat radio buttons set isAlipay, and pay asks the presenter for the matching
 * payment order and then starts that payment. Success arrives either as an activity result or as
 * an EventBus Intent with isPay true, and both open PaySuccessActivity and close this screen.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;

import pridania.user.R;
import pridania.user.model.WxpayOrderInfo;
import pridania.user.model.bean.CouponEntity;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.enums.AlipayOrderInfo;
import pridania.user.presenter.UncompletedPayPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.PopupWindowOrderAddress;
import pridania.user.view.UncompletedPayView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_uncompleted_pay)
public class UncompletedPayActivity extends BaseActivity implements UncompletedPayView {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.receiveInfo_TV)
    private TextView receiveInfoTV;
    @ViewInject(R.id.receiveAddressInfo_TV)
    private TextView receiveAddressTV;

    @ViewInject(R.id.courierPortrait_IV)
    private ImageView courierIV;
    @ViewInject(R.id.courierInfo_name_TV)
    private TextView courierNameTV;
    @ViewInject(R.id.courierInfo_company_TV)
    private TextView courierCompanyTV;
    @ViewInject(R.id.orderWeight_TV)
    private TextView orderWeightTV;
    @ViewInject(R.id.orderPrice_TV)
    private TextView orderPriceTV;
    @ViewInject(R.id.coupon_RL)
    private RelativeLayout couponRL;
    @ViewInject(R.id.couponAmount_TV)
    private TextView couponAmountTV;
    @ViewInject(R.id.ordersReward_RL)
    private RelativeLayout ordersRewardRL;
    @ViewInject(R.id.userReward_TV)
    private TextView userRewardTV;

    @ViewInject(R.id.pay_BT)
    private Button payBT;

    /**
     * 订单完整地址弹窗
     */
    private PopupWindowOrderAddress orderAddressPW;

    /**
     * Current order, replaced whole by each orderInfoQuerySuccess call. Coupon choices are written
     * into it so the payment request carries the coupon id and amount.
     */
    private OrderInfo orderInfoEntity;
    private CouponEntity couponEntity;
    /**
     * Alipay is chosen until the WeChat radio button is tapped.
     */
    private boolean isAlipay = true;
    /**
     * Comes from the intent extra orderId (default 0) or from the passed order's order_id.
     */
    private int orderId;

    private UncompletedPayPresenterImpl uncompletedPayPresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "支付界面";
    }

    @Override
    protected void initVariable() {
        TAG = "支付订单界面";
        uncompletedPayPresenter = new UncompletedPayPresenterImpl(this, this);
        // Starts with an empty order so click handlers always have an object to read before the
        // query returns; getIntentData may replace it.
        orderInfoEntity = new OrderInfo();
        getIntentData();
        // Registers payStatusEvent for EventBus delivery; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("支付订单");
        Drawable rightDrawable = ContextCompat.getDrawable(this, R.drawable.icon_why);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tvRight.setText("客服");
        // In detail mode the order was already rendered from the intent by getIntentData, so no
        // server query is made.
        if (!getIntent().getBooleanExtra("isDetail", false))
            uncompletedPayPresenter.orderInfoQuery(orderId); // 获取订单详情
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode=" + requestCode + "\tresultCode=" + resultCode);
        // No requestCode check is made: any result carrying a couponInfo extra overrides the
        // order's coupon id and amount. The order is then re-rendered so the pay button shows the
        // reduced price.
        if (data != null) {
            couponEntity = (CouponEntity) data.getSerializableExtra("couponInfo");
            if (couponEntity != null) {
                orderInfoEntity.setCoupon_id(couponEntity.getId());
                orderInfoEntity.setCoupon_amount(couponEntity.getAmount());
                orderInfoQuerySuccess(orderInfoEntity);
            }
        }
        // A result with isPay true counts as a completed payment even if a coupon was also
        // returned.
        if (data != null && data.getBooleanExtra("isPay", false)) {
            paySuccess();
        }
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void myOnClick(View view) {
        super.myOnClick(view);
        switch (view.getId()) {
            case R.id.tvRight:
                callService();
                break;
            case R.id.couponAmount_TV:
            case R.id.pay_couponList_IV:
                // The coupon list opens only when the order already has a coupon id above 0, with
                // request code 1235 and the orderId passed along.
                if (orderInfoEntity.getCoupon_id() > 0)
                    startActivityForResult(new Intent(context, CouponActivity.class).putExtra("isPay", true).putExtra(
                            "orderId", orderId), 1235);
                break;
            case R.id.wxpay_RB:
                isAlipay = false;
                break;
            case R.id.zfbpay_RB:
                isAlipay = true;
                break;
            case R.id.pay_BT:
                // Both branches send the whole current order, so a coupon chosen earlier is
                // included in the payment request.
                if (isAlipay) { // 支付宝
                    uncompletedPayPresenter.getAlipayOrder(orderInfoEntity);
                } else { // 微信
                    uncompletedPayPresenter.getWxpayOrder(orderInfoEntity);
                }
                break;
            case R.id.receiveDown_IV:
                // The popup is built on the first tap with the order current at that moment, and
                // then reused on later taps.
                if (orderAddressPW == null) {
                    orderAddressPW = new PopupWindowOrderAddress(this, tvRight, orderInfoEntity);
                }
                orderAddressPW.showPopwindow();
                break;
            case R.id.courierInfo_call_IV:
                call(orderInfoEntity.getCourier_tel());
                break;
        }
    }

    /**
     * 获取传入来的数据
     */
    public void getIntentData() {
        // Detail mode with a missing order extra falls back to an empty OrderInfo, and orderId
        // stays 0.
        if (getIntent().getBooleanExtra("isDetail", false)) {
            orderInfoEntity = (OrderInfo) getIntent().getSerializableExtra("orderInfoEntity");
            if (orderInfoEntity != null) {
                orderId = orderInfoEntity.getOrder_id();
                orderInfoQuerySuccess(orderInfoEntity);
            } else {
                orderInfoEntity = new OrderInfo();
            }
        } else {
            orderId = getIntent().getIntExtra("orderId", 0);
        }
    }

    @Override
    public void orderInfoQuerySuccess(OrderInfo orderInfoEntity) {
        // Stores the given object itself, so the coupon merge in onActivityResult edits this same
        // instance.
        this.orderInfoEntity = orderInfoEntity;
        receiveInfoTV.setText(orderInfoEntity.getSender_name() + " " + orderInfoEntity.getSender_tel());
        receiveAddressTV.setHint(orderInfoEntity.getSender_city() + "\n" + orderInfoEntity.getSender_address());
        Glide.with(this)
                .load(orderInfoEntity.getCourier_face())
                .placeholder(R.drawable.icone_center_nor)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(courierIV);
        courierNameTV.setText(orderInfoEntity.getCourier_name());
        courierCompanyTV.setHint(orderInfoEntity.getCourier_company());
        orderWeightTV.setText(String.valueOf(orderInfoEntity.getWeight()));
        orderPriceTV.setText(String.valueOf(orderInfoEntity.getPrice()));
        float price = orderInfoEntity.getPrice(); // 原价
        float coupon = orderInfoEntity.getCoupon_amount();
        float reward = 0f; // TODO 用户积分
        // Only a positive coupon amount is subtracted. For example, with a coupon amount of 3 the
        // label reads "-3.0元", because the float is concatenated directly.
        if (coupon > 0) {
            couponAmountTV.setText("-" + orderInfoEntity.getCoupon_amount() + "元");
            price -= coupon;
        } else {
            // With no coupon amount, the label shows the order's coupon_context text instead of an
            // amount.
            couponAmountTV.setText(orderInfoEntity.getCoupon_context());
        }
        if (reward > 0) {
            userRewardTV.setText("-" + reward + "元");
            price -= reward;
        } else ordersRewardRL.setVisibility(View.GONE);
        // Formats the payable amount to two decimals: a price of 12.5 with a 3 coupon shows 9.50
        // on the pay button.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        payBT.setText("确定支付" + decimalFormat.format(price) + "元");
    }

    @Override
    public void orderInfoQueryFail(String errorMsg) {
        Toast.showLong(context, errorMsg);
    }

    @Override
    public void getAlipayOrderSuccess(AlipayOrderInfo alipayOrderInfo) {
        // Alipay is a two-step flow: the server order comes back here, and then the presenter
        // launches the payment with it.
        uncompletedPayPresenter.alipay(alipayOrderInfo);
    }

    @Override
    public void getAlipayOrderFail(String errorMsg) {
        Toast.showLong(context, errorMsg);
    }

    @Override
    public void getWxpayOrderSuccess(WxpayOrderInfo wxpayOrderInfo) {
        uncompletedPayPresenter.wxpayRegisterApp(wxpayOrderInfo);
    }

    @Override
    public void paySuccess() {
        // Passes the current order, including any coupon, to the success screen. The activity then
        // finishes so back does not return to an order that is already paid.
        startActivity(new Intent(context, PaySuccessActivity.class).putExtra("orderInfo", orderInfoEntity));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payStatusEvent(Intent intent) {
        Log.e(TAG, "支付状态\t" + intent.getAction());
        if (intent.getBooleanExtra("isPay", false)) {
            paySuccess();
        }
    }
}
