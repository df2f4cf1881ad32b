/*
 * Confirms a paid order and offers a scratch-card coupon for it. The OrderInfo from the orderInfo
 * extra supplies the waybill number and the order id that CouponPresenterImpl uses to request a
 * coupon. The scratch area stays invisible until getCouponSuccess receives a coupon. Scratching
 * the card open triggers onRevealed, which claims that coupon by its id. The buttons open the
 * order detail or a new shipment, copy the waybill number, or call customer service.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kelvin.views.ScratchTextView;

import pridania.user.R;
import pridania.user.model.bean.CouponInfo;
import pridania.user.model.bean.OrderInfo;
import pridania.user.presenter.CouponPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.view.CouponView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_success)
public class PaySuccessActivity extends BaseActivity implements CouponView {

    @ViewInject(R.id.paySuccess_scratch_FL)
    private FrameLayout scratchFl;
    @ViewInject(R.id.paySuccess_scratch_STV)
    private ScratchTextView scratchTV;
    @ViewInject(R.id.orderDetail_shipNo_TV)
    private TextView shipNoTV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    private OrderInfo orderInfo;
    private CouponPresenterImpl couponPresenter;
    private CouponInfo couponInfo;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "支付成功界面";
    }

    @Override
    protected void initVariable() {
        // Null when the extra is missing; initLayout and the click cases check for this before
        // using it.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        couponPresenter = new CouponPresenterImpl(this);
        scratchTV.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView tv) {
                Log.e(TAG, "tv=" + tv.getText().toString());
                // Uses the couponInfo stored by getCouponSuccess; the card becomes visible only
                // after that value is set.
                couponPresenter.receiveCoupon(couponInfo.getId());
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView stv, float percent) {
            }
        });
    }

    @Override
    protected void initLayout() {
        tvRight.setText(R.string.CustomerService);
        setTitle("支付成功");
        if (orderInfo != null) {
            shipNoTV.setHint("运单编号:" + orderInfo.getShip_no());
            couponPresenter.getPaySuccessCoupon(orderInfo.getOrder_id());
        }
        // Starts hidden, and only a non-null coupon in getCouponSuccess shows it. INVISIBLE keeps
        // the space it takes in the layout.
        scratchFl.setVisibility(View.INVISIBLE);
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
        // Cases that navigate set intent and call finish(), and the single startActivity after the
        // switch then launches it. Cases that do not navigate leave intent null.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tvRight:
                callService();
                break;
            case R.id.paySuccess_orderDetail_BT:
                if (orderInfo == null) break;
                intent = new Intent(context, OrderDetailActivity.class);
                // For example, order_id 42 opens OrderDetailActivity with orderId 42, which it
                // reads to run its query.
                intent.putExtra("orderId", orderInfo.getOrder_id());
                finish();
                break;
            case R.id.orderDetail_shipNo_TV:
            case R.id.paySuccess_copy_IV:
                if (orderInfo != null) copy(orderInfo.getShip_no());
                break;
            case R.id.paySuccess_send_BT:
                intent = new Intent(context, SendExpressActivity.class);
                finish();
                break;
            default:
                super.myOnClick(v);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    @Override
    public void getCouponSuccess(Object couponInfo) {
        if (couponInfo != null) {
            this.couponInfo = (CouponInfo) couponInfo;
            scratchFl.setVisibility(View.VISIBLE);
            // For example, a coupon_amount of 5 gives text that starts with "5" followed by the
            // fixed label.
            scratchTV.setText(String.valueOf(this.couponInfo.getCoupon_amount()) + "元寄快递红包");
        }
    }

    @Override
    public void getCouponFail(String errorMsg, int errorCode) {
        // Null or empty messages are dropped, leaving the scratch area hidden without any notice.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.showLong(context, errorMsg);
        }
    }
}
