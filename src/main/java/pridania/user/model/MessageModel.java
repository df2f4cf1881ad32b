/*
 * Posts a paged request for the message list, with the saved user_id and token attached.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 消息接口
 */
public class MessageModel {

    /**
     * 消息列表
     */
    public void getMessage(int page,HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams(ApiUrl.MSG_GETLIST);
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("token", token);
        // time is a constant string, not taken from the clock, so every request carries the same
        // value.
        params.addBodyParameter("time", "1234567890");
        params.addBodyParameter("page", String.valueOf(page));
        HttpRequestUtils.getInstance().post(params, callBack);
    }
}
