/*
 * Estimates the shipping fee for a parcel from a chosen destination province and weight. The
 * presenter is asked for a new estimate on each start, on each saved city and on each weight step.
 * It answers through the EstimateView callbacks, and estimatePrice then works out the fee locally
 * and fills the price, weight and coupon views. The region popup dims the window to 0.6 alpha
 * while it is open, and its dismiss listener restores full opacity. Tapping the sending city only
 * shows a notice and does not open the popup.
 */
package pridania.user.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.model.bean.EstimateEntity;
import pridania.user.model.bean.OrderAddress;
import pridania.user.presenter.EstimatePresenterImpl;
import pridania.user.utils.CoreApp;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.RegionPopupWindow;
import pridania.user.view.EstimateView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 运费估算界面：
 * 选择收件城市、调整包裹重量，按首重价格加续重价格计算运费，并显示可用的优惠券。
 */
@ContentView(R.layout.activity_estimate)
public class EstimateActivity extends BaseActivity implements EstimateView {

    @ViewInject(R.id.estimateReceiver_TV)
    private TextView estimateReceiverTV;
    @ViewInject(R.id.estimateSend_TV)
    private TextView estimateSendTV;
    @ViewInject(R.id.estimateWeight_TV)
    private TextView estimateWeightTV;
    @ViewInject(R.id.estimatePrice_TV)
    private TextView estimatePriceTV;
    @ViewInject(R.id.extraPrice_TV)
    private TextView extraPriceTV;
    @ViewInject(R.id.estimate_coupon_LL)
    private LinearLayout couponLL;
    @ViewInject(R.id.estimate_coupon_TV)
    private TextView couponTV;
    @ViewInject(R.id.estimate_couponContext_TV)
    private TextView couponContextTV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    // 用于选择寄件、收件城市的弹窗
    private RegionPopupWindow regionPopupWindow;
    private EstimatePresenterImpl estimatePresenter;
    /**
     * Last fee shown; estimatePrice overwrites it with the base-plus-extra result.
     */
    private float price;
    /**
     * Weight in kg as last reported back by the presenter; it starts at 1.
     */
    private int weight = 1;
    private boolean isSend; // 是否是选择寄件城市
    /**
     * Both IDs stay 0 until a city is saved from the popup, and they are always passed to
     * alterProvince as a pair.
     */
    private int from_province_id, to_province_id; // 寄件、收件城市的ID
    /**
     * Passed to getCheckData and replaced by its result, so the popup's choice is held in this one
     * field.
     */
    private OrderAddress addAddress;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "运费估算界面";
    }

    @Override
    protected void initVariable() {
        estimatePresenter = new EstimatePresenterImpl(this, this);
        addAddress = new OrderAddress();
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("运费估算");
        tvRight.setVisibility(View.GONE);
        couponLL.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The popup is built once and kept across restarts; initRegionPopupWindow also builds it
        // if it is still null.
        if (regionPopupWindow == null) {
            regionPopupWindow = new RegionPopupWindow(this);
        }
        // Asks for a new estimate on every start with the current province pair, so returning to
        // the screen refreshes the result.
        estimatePresenter.alterProvince(from_province_id, to_province_id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.region_Save_BT:
                addAddress = regionPopupWindow.getCheckData(addAddress);
                // isSend holds whichever city control was tapped last, and it decides which ID and
                // label the saved choice fills.
                if (!isSend) {
                    to_province_id = addAddress.getProvince();
                    // The label is the second comma-separated part of address_info.
                    estimateReceiverTV.setText(addAddress.getAddress_info().split(",")[1]);
                } else {
                    from_province_id = addAddress.getProvince();
                    estimateSendTV.setText(addAddress.getAddress_info().split(",")[1]);
                }
                // Recomputes with the new pair, then falls through into the cancel case, so saving
                // also closes the popup.
                estimatePresenter.alterProvince(from_province_id, to_province_id);
            case R.id.region_Cancel_BT:
                regionPopupWindow.dismiss();
                break;
        }
    }

    @Override
    public void myOnClick(View v) {
        super.myOnClick(v);
        switch (v.getId()) {
            /** 寄件城市只有深圳一个选项*/
            case R.id.estimateSend_TV:
            case R.id.estimate_addressSend_IV:
                // Only records the side; no popup is opened for the sending city.
                isSend = true;
                Toast.showShort(context, "很抱歉，寄件城市暂时只支持深圳");
                break;
            case R.id.estimateReceiver_TV:
            case R.id.estimate_addressReceiver_IV:
                isSend = false;
                initRegionPopupWindow();
                // Dims the screen behind the popup; the dismiss listener set in
                // initRegionPopupWindow sets it back to 1.
                changeBackgroundAlpha(EstimateActivity.this, 0.6F);
                break;
            case R.id.estimateReduce_BT:
                // Weight steps go to the presenter, and the new weight comes back through
                // estimatePrice.
                estimatePresenter.alterWeight(-1);
                break;
            case R.id.estimateAdd_BT:
                estimatePresenter.alterWeight(1);
                break;
            case R.id.estimate_sendExpress_BT:
                CoreApp.getInstance().openActivity(SendExpressActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void getSendProvinceId(String addressProvince) {
        if (!StringUtils.isEmpty(addressProvince)) {
            estimateSendTV.setText(addressProvince);
        }
    }

    @Override
    public void getReceiverProvinceId(String addressProvince) {
        if (!StringUtils.isEmpty(addressProvince)) {
            estimateReceiverTV.setText(addressProvince);
        }
    }

    @Override
    public void estimatePrice(EstimateEntity estimateEntity, int weight) {
        price = estimateEntity.getPrice();
        this.weight = weight;
        // 本地运费估算：首重价格 + 续重价格 × (重量 - 1)
        int basePrice = estimateEntity.getTo_price(), extraPrice = estimateEntity.getTo_extra_price();
        // For example, base 12, extra 2 and weight 3 give 2 × 2 + 12 = 16, while weight 1 charges
        // only the base price. The sum is computed in int and then stored in the float field.
        price = extraPrice * (weight - 1) + basePrice;
        estimateWeightTV.setText(String.valueOf(weight) + "kg");
        estimatePriceTV.setText(String.valueOf(price));
        extraPriceTV.setText(getString(R.string.estimateHin, basePrice, extraPrice));
        // The coupon row is shown only when coupon_id is positive, and it is hidden otherwise.
        if (estimateEntity.getCoupon_id() > 0) {
            couponLL.setVisibility(View.VISIBLE);
            couponTV.setText(String.valueOf(estimateEntity.getCoupon_amount()));
            couponContextTV.setText(estimateEntity.getCoupon_context());
        } else
            couponLL.setVisibility(View.GONE);
    }

    /**
     * Shows the popup anchored at the bottom of the screen and passes it this activity together
     * with a dismiss listener that returns the window alpha to 1.
     */
    private void initRegionPopupWindow() {
        if (regionPopupWindow == null)
            regionPopupWindow = new RegionPopupWindow(this);
        regionPopupWindow.showAtLocation(estimateReceiverTV, Gravity.BOTTOM, 0, 0);
        regionPopupWindow.setItemListener(EstimateActivity.this,
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        changeBackgroundAlpha(EstimateActivity.this, 1F);
                    }
                });
    }

    /**
     * @param bgAlpha 设置窗口透明度(参数范围在0.0-1.0)
     */
    private void changeBackgroundAlpha(Activity context, float bgAlpha) {
        // Alpha applies to the whole activity window, so 0.6 dims everything behind the popup and
        // 1 restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
