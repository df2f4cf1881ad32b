/*
 * Holds the account requests. login posts the phone number, the verification code and a fixed
 * password field. It sends no stored credentials, since it is called before any are saved.
 * userInfo posts the stored user id and token. Both return the server's reply through the
 * callback.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

public class UserModel {

    private void requesUser() {
    }

    /**
     * 登陆接口
     */
    public void login(String phone, String code, HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.REGISTER_LOGIN);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        // The password field is sent as a fixed string, whatever the user typed.
        params.addBodyParameter("password", "0000");
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }

    /**
     * 获取用户信息
     */
    public void userInfo(HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.USER_INFO);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }


}
