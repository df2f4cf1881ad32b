/*
 * Posts a feedback message and the user's contact details, along with the saved user_id and token
 * and a fixed os value.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 投诉反馈
 */
public class FeedbackModel {
    /**
     * 反馈
     * @param contactWay    联系方式
     * @param content       内容
     * @param callBack 回调
     */
    public void feedback(String contactWay, String content, HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams(ApiUrl.BUGADD);
        // If login data is missing, user_id and token go out as empty strings and the request is
        // still sent.
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", content);
        params.addBodyParameter("contact", contactWay);
        params.addBodyParameter("os", "1");   //1：安卓
        HttpRequestUtils.getInstance().post(params, callBack);
    }
}
