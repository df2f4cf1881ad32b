/*
 * Sends a phone number and SMS code, with the stored user id and token and the optional keys
 * value, to the bind-phone endpoint in one POST whose reply goes to the callback.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

/**
 * 绑定手机号
 */
public class BindPhoneModel {

    /**
     * @param phone 手机号（tel）
     * @param code  短信验证码
     * @param keys  BindphonePresenterImpl 的 keys（未赋值时为 null，作空串发送）
     */
    public void bindPhone(String phone, String code, String keys, HttpRequestCallBack httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.BIND_PHONE);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        // The phone and code are sent as given, with no trimming or format check here.
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("code", code);
        params.addBodyParameter("keys", keys == null ? "" : keys);
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }
}
