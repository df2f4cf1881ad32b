/*
 * Starts payment for an order through one of two pay endpoints. Each method works out the amount
 * due as the order price minus its coupon amount and formats it to two decimals. It then posts
 * that amount with the order id, coupon id and stored credentials, and the server's reply goes to
 * the callback. The two methods differ only in the endpoint and in the extra remote_type field
 * that wxPay sends.
 */
package pridania.user.model;

import java.text.DecimalFormat;

import pridania.user.model.bean.OrderInfo;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 支付模型
 */

public class PayModel {
    public PayModel() {
    }
    /**
     * 支付宝支付接口
     */
    public void aliPay(OrderInfo orderInfoEntity, HttpRequestCallBack<String> httpCallBack) {
        float price = orderInfoEntity.getPrice();
        // The coupon amount is taken off before sending. For a price of 20.0 and a coupon of 5.5,
        // 14.5 is sent.
        price = price - orderInfoEntity.getCoupon_amount();
        // The "0.00" pattern always gives two decimals and at least one integer digit: 14.5
        // becomes "14.50" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        RequestParams params = new RequestParams(ApiUrl.PAYALI);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        params.addBodyParameter("order_id", String.valueOf(orderInfoEntity.getOrder_id()));
        // The coupon id is sent whatever its value, so the server decides whether the deduction
        // above applies.
        params.addBodyParameter("coupon_id", String.valueOf(orderInfoEntity.getCoupon_id()));
        params.addBodyParameter("price", df.format(price));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 微信支付
     */
    public void wxPay(OrderInfo orderInfoEntity, HttpRequestCallBack<String> httpCallBack) {
        float price = orderInfoEntity.getPrice();
        price = price - orderInfoEntity.getCoupon_amount();
        DecimalFormat df = new DecimalFormat("0.00");
        RequestParams params = new RequestParams(ApiUrl.PAYWX);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        params.addBodyParameter("order_id", String.valueOf(orderInfoEntity.getOrder_id()));
        params.addBodyParameter("coupon_id", String.valueOf(orderInfoEntity.getCoupon_id()));
        params.addBodyParameter("price", df.format(price));
        // remote_type is set only on this channel, as a fixed string.
        params.addBodyParameter("remote_type","1");
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

}
