/*
 * Builds the order-related HTTP requests and hands each one to the HttpRequestUtils singleton.
 * Every method creates RequestParams for one ApiUrl endpoint, adds the user id and token read from
 * AppSetting at call time, appends its own fields, and posts. The server's reply comes back only
 * through the callback as a String, and nothing is returned directly. The class keeps no state
 * between calls, so its methods can be called in any order.
 */
package pridania.user.model;

import java.util.Map;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

public class OrderModel {
    private final String TAG = "订单模型";
    /**
     * 下单
     */
    public void ShipOrderCreate(Map<String, String> param, HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.SHIPORDER_CREATE);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        // Caller entries are added after the credentials. Each value goes through String.valueOf,
        // so a null value is sent as the text "null".
        for (Map.Entry<String, String> entry : param.entrySet()) {
            params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 获取订单
     */
    public void getAllOrder(Map<String, Object> param, HttpRequestCallBack<String> httpCallBack) {
        // For a map {"status": 2}, the body becomes user_id, token, page=1, status=2. The numeric
        // value is turned into the string "2" by String.valueOf.
        RequestParams params = new RequestParams(ApiUrl.ORDER_LIST);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        // The page field is added ahead of the caller's entries, so this request starts from page
        // "1" unless the map also carries a page key.
        params.addBodyParameter("page", "1");
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 获取订单详情
     */
    public void orderInfoQuery(int order_id, HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.ORDER_INFO);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        // The int id is sent as its decimal text: 42 becomes "42".
        params.addBodyParameter("order_id", String.valueOf(order_id));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 确认快递员接单
     */
    public void shipOrderQuery(int order_id, HttpRequestCallBack<String> httpCallBack) {
        // This method posts to ApiUrl.CALL with the order id and the stored credentials. The
        // callback receives whatever the server says about the courier accepting that order.
        RequestParams params = new RequestParams(ApiUrl.CALL);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        params.addBodyParameter("order_id", String.valueOf(order_id));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 首页检查
     */
    public void checkOrder(HttpRequestCallBack<String> httpCallBack) {
        // Only the credentials are sent, and there are no caller-supplied fields.
        RequestParams params = new RequestParams(ApiUrl.SHIPORDER_CHECKORDER);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 取消订单
     */
    public void pendOrderCancel(int order_id, HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.SHIPORDER_CANCEL);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        params.addBodyParameter("order_id", String.valueOf(order_id));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }


}
