/*
 * Handles phone login. getCode asks the MSG_SEND endpoint to send a code and signs the request
 * with an MD5 of phone, Unix-seconds time and a salt. login posts phone and code to
 * REGISTER_LOGIN. A successful login stores the user id, token and raw user JSON in AppSetting and
 * saves the UserEntity to the database. checkLogin later reads the saved users back into
 * userEntities, which getUserEntities returns. oAuth2 starts an IWXAPI authorization request; this
 * class attaches no handler for the reply.
 */
package pridania.user.presenter;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.List;

import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.UserEntity;
import pridania.user.utils.MD5Utils;
import pridania.user.utils.Toast;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.view.LoginRegisterView;

import org.xutils.http.RequestParams;

public class LoginRegisterPresenterImpl implements LoginRegisterPresenter {

    private String TAG = "登录注册操作";
    private Context context;
    private LoginRegisterView loginRegisterView;
    /**
     * Only checkLogin fills this field, so getUserEntities returns null until checkLogin has run.
     */
    private List<UserEntity> userEntities;

    /**
     * This constructor leaves loginRegisterView null. Use it only for calls that never reach the
     * view: checkLogin, getUserEntities and oAuth2.
     */
    public LoginRegisterPresenterImpl(Context context) {
        this.context = context;
    }

    public LoginRegisterPresenterImpl(Context context, LoginRegisterView loginRegisterView) {
        this.context = context;
        this.loginRegisterView = loginRegisterView;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail() {

    }

    @Override
    public void getCode(String phone) {
        // Milliseconds are divided down to seconds, so 1700000000000 becomes 1700000000. The int
        // cast holds while the seconds value stays within Integer.MAX_VALUE.
        int time = (int) (new Date().getTime() / 1000);
        RequestParams params =
                new RequestParams(ApiUrl.MSG_SEND);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("time", String.valueOf(time));
        // The sign is the upper-cased MD5 of phone, time and salt joined with no separator. For
        // example, phone 123 and time 456 hash the text "123456" followed by the salt.
        params.addBodyParameter("sign", MD5Utils.getMD5(phone + time + "YOUR_SIGN_SALT").toUpperCase());
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {

            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                loginRegisterView.sendCodeSuccess();
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {
                // The view gets the callback's status and errorMsg, while the toast shows the
                // bean's message, which can differ from errorMsg.
                loginRegisterView.sendCodeFail(status, errorMsg);
                Toast.showShort(context, httpResponseBean.getMsg());
            }
        });

    }

    @Override
    public void login(String phone, String code) {
        RequestParams params = new RequestParams(ApiUrl.REGISTER_LOGIN);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        // The password field is always the constant "0000"; only phone and code come from the
        // caller.
        params.addBodyParameter("password", "0000");
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                UserEntity userEntity = GsonUtils.getInstance().fromJson(responseBean.getDataString(), UserEntity.class);
                AppSetting.getInstance().putString(Constant.USER_ID, "" + userEntity.getUser_id());
                AppSetting.getInstance().putString(Constant.USER_TOEKN, "" + userEntity.getToken());
                AppSetting.getInstance().putString(Constant.USER_ENTITY, responseBean.getDataString());
                // The user is saved to the database before loginSuccess, so the stored record
                // exists when the view reacts.
                DatabaseHelper.saveOrUpdate(userEntity);
                loginRegisterView.loginSuccess();
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {
                // Unlike getCode, this failure path shows no toast; only the view is told.
                loginRegisterView.loginFail(status, errorMsg);
            }
        });
    }

    public void oAuth2() {
        // A new API object is built from the stored context on each call, and no event handler is
        // attached to it here.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            Toast.showLong(context, "您手机尚未安装微信，请安装后再登录");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    private String keys;

    @Override
    public boolean checkLogin() {
        // The method returns true whenever findAll gives back a list, even an empty one, and false
        // only when it gives null.
        userEntities = (List<UserEntity>) DatabaseHelper.findAll(UserEntity.class);
        if (null != userEntities) {
            return true;
        } else {
            return false;
        }
    }

    public List<UserEntity> getUserEntities() {
        return userEntities;
    }
}
