/*
 * Runs an OAuth login through the IWXAPI SDK. oAuth2WeChat sends a SendAuth request, and the SDK
 * reports back through onResp. On success the returned authorization code is exchanged through
 * OAuth2Model for an openid. login then posts that openid to WECHAT_LOGIN, stores the user id,
 * token and raw user JSON in AppSetting, saves the UserEntity to the database and notifies the
 * LoginOAuthView. The constructor hands the activity's current intent to handleIntent with this
 * presenter as handler, which is what routes SDK results into onReq and onResp.
 */
package pridania.user.presenter;

import android.app.Activity;
import android.os.AsyncTask;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.OAuth2Model;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.UserEntity;
import pridania.user.model.bean.WXResponseInfo;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.view.LoginOAuthView;

import org.xutils.http.RequestParams;

public class LoginOAuthPresenterImpl implements IWXAPIEventHandler {

    /**
     * Created once per presenter from the activity, and used both to send the auth request and to
     * decode the incoming intent.
     */
    private final IWXAPI iwxapi;
    private final String TAG = "授权登录";
    private final android.app.Activity context;
    private LoginOAuthView loginOAuthView;


    public LoginOAuthPresenterImpl(Activity context, LoginOAuthView view) {
        this.context = context;
        this.loginOAuthView = view;
        this.iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // This runs in the constructor, so a response already carried by the launching intent
        // reaches onResp as soon as the presenter exists.
        iwxapi.handleIntent(context.getIntent(), this);
    }

    public void oAuth2WeChat() {
        // Without the client app installed, the method shows a long toast and returns, so no
        // request is sent and no view callback fires.
        if (!iwxapi.isWXAppInstalled()) {
            Toast.showLong(context, "您手机尚未安装微信，请安装后再登录");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests arriving from the SDK are only logged as JSON; nothing else is done with them.
        Log.e(TAG, "onReq=" + GsonUtils.getInstance().toJson(baseReq));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // result works as the outcome flag. An empty string means carry on, and any text is the
        // failure message passed to the view after the switch.
        String result = "";
        int commandType = baseResp.getType();
        Log.e(TAG, "onResp=" + GsonUtils.getInstance().toJson(baseResp) + "\n\ttype=" + commandType);

        // type 1: response to a SendAuth login request
        if (commandType == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (baseResp.errCode) {
                // On ERR_OK the authorization code is handed to OAuth2Model. That exchange is
                // asynchronous, so the switch finishes before its callback runs.
                case BaseResp.ErrCode.ERR_OK:
                    result = "";
                    OAuth2Model model = new OAuth2Model();
                    // The cast to SendAuth.Resp holds because this branch is only reached when the
                    // command type is COMMAND_SENDAUTH.
                    model.wxOAuth2("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", ((SendAuth.Resp) baseResp).code, new HttpRequestCallBack() {
                        @Override
                        public void requestSuccess(HttpResponseBean responseBean) {
                            WXResponseInfo wxResponseInfo = GsonUtils.getInstance().fromJson(responseBean.getDataString(), WXResponseInfo.class);
                            // An errcode of 0 means the exchange succeeded, and its openid goes on
                            // to login. Any other value forwards errmsg to the view as a failure.
                            if (wxResponseInfo.getErrcode() == 0) {
                                login(wxResponseInfo.getOpenid());
                            } else {
                                loginOAuthView.loginOAuthFail(wxResponseInfo.getErrmsg());
                            }
                        }

                        @Override
                        public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {
                            // The bean's message is shown as a toast and also reported to the
                            // view.
                            Toast.showLong(context, httpResponseBean.getMsg());
                            loginOAuthView.loginOAuthFail(httpResponseBean.getMsg());
                        }
                    });
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    result = "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "用户取消";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "拒绝授权登录";
                    break;
                // Any other error code still sets non-empty text, so every non-OK outcome ends in
                // loginOAuthFail.
                default:
                    result = "发送返回";
                    break;
            }

            // With ERR_OK, result stays empty, so loginOAuth is called while the code exchange is
            // still in flight; the final success or failure comes later from the exchange or login
            // callbacks. With ERR_USER_CANCEL, result holds text, so loginOAuthFail is called
            // instead.
            if (StringUtils.isEmpty(result))
                loginOAuthView.loginOAuth();
            else
                loginOAuthView.loginOAuthFail(result);

        }
    }

    private AsyncTask waitResultTask;

    /**
     * Posts the openid as a form body parameter and parses the data part of the reply into a
     * UserEntity.
     */
    public void login(String openid) {
        RequestParams params = new RequestParams(ApiUrl.WECHAT_LOGIN);
        params.addBodyParameter("openid", openid);
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                UserEntity userEntity = GsonUtils.getInstance().fromJson(responseBean.getDataString(), UserEntity.class);
                // Id and token are concatenated with an empty string so they can be stored through
                // putString. OrderAllPresenterImpl later reads them back under these same keys for
                // its requests.
                AppSetting.getInstance().putString(Constant.USER_ID, "" + userEntity.getUser_id());
                AppSetting.getInstance().putString(Constant.USER_TOEKN, "" + userEntity.getToken());
                AppSetting.getInstance().putString(Constant.USER_ENTITY, responseBean.getDataString());
                // The database write comes before loginOAuthSuccess, so the local user record
                // already exists when the view is told.
                DatabaseHelper.saveOrUpdate(userEntity);
                loginOAuthView.loginOAuthSuccess();
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {
                // The failure text comes from the response bean, not from the errorMsg argument.
                loginOAuthView.loginOAuthFail(httpResponseBean.getMsg());
            }
        });
    }

}
