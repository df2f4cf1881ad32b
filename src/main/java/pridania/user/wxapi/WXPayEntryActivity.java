/*
 * Receives WeChat SDK callbacks for payment: initVariable creates the IWXAPI and passes it the
 * launching intent, and onNewIntent passes each later intent, so responses arrive in onReq or
 * onResp. onResp logs every response, and for pay responses turns the error code into a title and
 * a dialog, setting isOK on success. The dialog's confirm button routes to myOnClick with the
 * wxpay_BT view, which reports a paid result through setResult and EventBus before finishing.
 */
package pridania.user.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pridania.user.R;
import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;
import pridania.user.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 微信回掉界面
 */
@ContentView(R.layout.activity_wxpay_result)
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @ViewInject(R.id.content_title_TV)
    private TextView titleTV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    /**
     * Created in initVariable and reused by onNewIntent, so initVariable must have run before a
     * later intent is delivered.
     */
    private IWXAPI api;
    /**
     * Set only when a pay response reports ERR_OK; myOnClick reads it to decide whether to report
     * payment.
     */
    private boolean isOK;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initVariable() {
        TAG = "微信回掉界面";
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registers this activity as the handler, so the SDK calls back onReq or onResp for the
        // intent.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        titleTV.setHint("微信结果");
        tvRight.setVisibility(View.GONE);
        titleTV.setTextColor(getResources().getColor(R.color.colorText));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, which matters because myOnClick posts getIntent
        // through EventBus.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq=" + GsonUtils.getInstance().toJson(baseReq));
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onPayFinish, errCode = " + resp.errCode + "\tresp.getType()=" + resp.getType());
        Log.e(TAG, "onResp=" + GsonUtils.getInstance().toJson(resp));
        String result = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only pay responses get a dialog and a title; responses of any other type are just logged
        // below with an empty result.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            builder.setTitle(TAG);
            builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // same as the page's button: only a paid result goes on to the pay screen
                    myOnClick(findViewById(R.id.wxpay_BT));
                }
            });

            // Maps the error code to the title text; cancel and unmatched codes call finish right
            // away instead of waiting for the confirm button.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "发送被拒绝";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "支付取消";
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                     /*可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。*/
                    if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                        result = "可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。";
                    } else {
                        result = "";
                    }
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "支付成功";
                    isOK=true;
                    break;
                default:
                    result = "发送返回";
                    finish();
                    break;
            }

            // Shows the mapped result text as the activity title behind the dialog.
            setTitle(result);
            builder.show();
        }
        // Runs for every response, pay or not, logging the formatted code with the mapped result.
        Log.e(TAG, getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)) + "\n\t" + result);
    }



    @Override
    public void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.wxpay_BT:
                if (isOK) {
                    // Only a successful payment sends result code 222 with isPay true and posts
                    // the current intent, marked with isPay, to EventBus subscribers; every case
                    // then finishes.
                    setResult(222, new Intent().putExtra("isPay", true));
                    EventBus.getDefault().post(getIntent().putExtra("isPay", true));
                }
                finish();
                break;
            default:
                // Any other view id is left to BaseActivity's click handling.
                super.myOnClick(v);
                break;
        }

    }
}
