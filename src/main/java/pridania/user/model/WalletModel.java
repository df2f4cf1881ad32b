/*
 * Wraps the wallet home request. getWalletInfo posts the stored user id and token to the wallet
 * endpoint and passes the server's String reply to the callback. It keeps no state between calls.
 */
package pridania.user.model;

import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.xutils.http.RequestParams;

public class WalletModel {

    /**
     * 钱包主页
     */
    public void getWalletInfo(HttpRequestCallBack<String> httpCallBack) {
        RequestParams params = new RequestParams(ApiUrl.WALLET);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        HttpRequestUtils.getInstance().post(params, httpCallBack);
    }


    /**
     * 流水明细
     */
    public void getWalletLogs() {

    }

    /**
     * 钱包提现
     */
    public void getWalletWithdraw() {

    }

}
