/*
 * Posts order-cancellation requests: cancelReason calls the CANCEL_REASON endpoint with
 * credentials only, and cancelOrder sends the order id and the chosen reason. Both pass their
 * params to request, which appends the saved user_id and token and posts them.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 取消订单
 */
public class OrderCancelModel {

    public void cancelReason(HttpRequestCallBack requestCallBack) {
        RequestParams params = new RequestParams(ApiUrl.CANCEL_REASON);
        request(params, requestCallBack);
    }

    public void cancelOrder(int orderId, String cancelReason, HttpRequestCallBack requestCallBack) {
        RequestParams params = new RequestParams(ApiUrl.SHIPORDER_CANCEL);
        // The order id is sent as a decimal string, and cancelReason is sent unchanged.
        params.addBodyParameter("order_id", String.valueOf(orderId));
        params.addBodyParameter("cancel_reason", cancelReason);
        request(params, requestCallBack);
    }

    private void request(RequestParams params, HttpRequestCallBack requestCallBack) {
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        HttpRequestUtils.getInstance().post(params, requestCallBack);
    }
}
