/*
 * Shares a fixed web link into a WeChat chat from the given Activity. It creates an API handle,
 * stops with a toast if WeChat is not installed, then builds a webpage message and sends the
 * request.
 */
package pridania.user.presenter;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pridania.user.model.Constant;
import pridania.user.utils.Toast;

/**
 * 微信分享
 */
public class WXSharePresenterImpl {

    private Activity activity;

    public WXSharePresenterImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 把网页分享给微信好友
     */
    public void shareWeb() {
        // A new API handle is created on every call. The last argument turns on the SDK's
        // signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            Toast.showLong(activity, "您手机尚未安装微信，请安装后再分享");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constant.WEB_PATH;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享有奖";
        msg.description = "分享有奖";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each call a different transaction id, so a response can be
        // matched to the request that caused it.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the link to a single chat chosen by the user.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
