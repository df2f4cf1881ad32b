/*
 * Drives phone binding in two steps. getCode posts the phone number to ApiUrl.MSG_SEND to request
 * a verification code, and bindPhone submits phone, code and keys through BindPhoneModel. Each
 * outcome goes to the LoginRegisterView; a successful binding is reported as loginSuccess and a
 * failed one as loginFail.
 */
package pridania.user.presenter;

import android.content.Context;

import pridania.user.model.ApiUrl;
import pridania.user.model.BindPhoneModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.Toast;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.view.LoginRegisterView;

import org.xutils.http.RequestParams;

public class BindphonePresenterImpl {

    private final String TAG = "绑定手机号";
    private BindPhoneModel bindPhoneModel;
    private Context context;
    private LoginRegisterView loginRegisterView;
    /**
     * Never assigned in this class, so bindPhone always passes its default null.
     */
    private String keys;

    public BindphonePresenterImpl(Context context, LoginRegisterView loginRegisterView) {
        this.context = context;
        this.loginRegisterView = loginRegisterView;
        bindPhoneModel = new BindPhoneModel();
    }

    public void getCode(String phone) {
        // The code request is posted directly through HttpRequestUtils rather than through
        // BindPhoneModel.
        RequestParams params = new RequestParams(ApiUrl.MSG_SEND);
        params.addBodyParameter("tel", phone);
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                loginRegisterView.sendCodeSuccess();
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                loginRegisterView.sendCodeFail(errorCode, msg);
                // Both run on failure: the view gets the callback's code and msg, and a toast
                // shows the response bean's message.
                Toast.showShort(context, responseBean.getMsg());
            }
        });

    }

    public void bindPhone(String phone, String code) {

        bindPhoneModel.bindPhone(phone, code, keys,  new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {

                loginRegisterView.loginSuccess();
            }

            @Override
            public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {
                loginRegisterView.loginFail(errorCode, msg);

            }
        });


    }

}
