/*
 * Posts express-tracking queries: a lookup by tracking number and a paged history of the user's
 * past lookups. Both read the saved user_id from AppSetting, but only the history request also
 * sends the token.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 物流接口
 */
public class LogisticsModel {

    /**
     * 查询订单
     * @param orderNo    快递单号
     * @param callBack 回调
     */
    public void queryLogistics(String orderNo, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams(ApiUrl.QUERY_EXPRESS);
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        params.addBodyParameter("user_id", userId);
        // The caller's string is sent unchanged, with no trimming or empty check.
        params.addBodyParameter("track_no", orderNo);
        HttpRequestUtils.getInstance().post(params, callBack);
    }

    /**
     * 查询历史记录
     * @param page  翻页
     * @param callBack 回调
     */
    public void queryLogisticsHistroy(int page, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams(ApiUrl.QUERY_EXPRESS_HISTROY);
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        // The page number is sent as its decimal string, e.g. page 2 as "2".
        params.addBodyParameter("page", String.valueOf(page));
        HttpRequestUtils.getInstance().post(params, callBack);
    }

}
