/*
 * Sends wallet requests to the server and reports each outcome to a view. getWalletInfo goes
 * through WalletModel and parses the reply into a WalletEntity for MyWalletView. getCode and
 * withdraw build xUtils RequestParams, which requestWithUser fills with the stored user fields and
 * posts; they report to WalletWithdrawalsView. The constructor used decides which view and model
 * fields are set, so an instance serves only the calls whose fields it holds.
 */
package pridania.user.presenter;

import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.WalletModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.WalletEntity;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.view.MyWalletView;
import pridania.user.view.WalletWithdrawalsView;
import pridania.user.view.activity.MyWalletActivity;

import org.xutils.http.RequestParams;

public class WalletPresenterIMpl {

    private MyWalletView walletView;
    private WalletModel walletModel;

    private WalletWithdrawalsView withdrawalsView;

    /**
     * Keeps the activity as the MyWalletView and creates the WalletModel that getWalletInfo needs;
     * withdrawalsView stays null.
     */
    public WalletPresenterIMpl(MyWalletActivity ctx) {
        this.walletView=ctx;
        this.walletModel=new WalletModel();
    }

    /**
     * Sets only withdrawalsView, which getCode and withdraw report to; walletView and walletModel
     * stay null.
     */
    public WalletPresenterIMpl(WalletWithdrawalsView withdrawalsView) {
        this.withdrawalsView=withdrawalsView;
    }

    public void getWalletInfo(){

        walletModel.getWalletInfo(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean response) {
                // The response's data string is turned into a WalletEntity with the shared Gson
                // instance before the view gets it.
                WalletEntity entity= GsonUtils.getInstance().fromJson(response.getDataString(),WalletEntity.class);
                walletView.getWalletSuccess(entity);
            }

            @Override
            public void requestFail(int code, String errorMsg, HttpResponseBean response) {
                // The failure code and message are passed to the view as received.
                walletView.getWalletFail(code,errorMsg);
            }
        });
    }


    public void getCode() {

        // Only the user_id and token that requestWithUser adds go with this request.
        RequestParams params=new RequestParams(ApiUrl.BACK_SMSCODE);
        requestWithUser(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean response) {

            }

            @Override
            public void requestFail(int code, String errorMsg, HttpResponseBean response) {
                withdrawalsView.withdrawFail(code, errorMsg);
            }
        });
    }



    public void withdraw( float amount,String name,String bank_name,String bank_account,String code){

        RequestParams params=new RequestParams(ApiUrl.WITHDRAW);
        // The float amount is sent as its decimal string; for example 12.5f becomes "12.5".
        params.addBodyParameter("amount",String.valueOf(amount));
        params.addBodyParameter("name",name);
        params.addBodyParameter("bank_name",bank_name);
        params.addBodyParameter("bank_account",bank_account);
        // All five fields go as form body parameters, and requestWithUser then appends the user
        // fields to the same params.
        params.addBodyParameter("code",code);
        requestWithUser(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean response) {
                withdrawalsView.withdrawSuccess();
            }

            @Override
            public void requestFail(int code, String errorMsg, HttpResponseBean response) {
                withdrawalsView.withdrawFail(code,errorMsg);
            }
        });
    }


    /**
     * Adds user_id and token read from AppSetting, using empty strings when none is stored, then
     * posts through the shared HttpRequestUtils, which delivers the outcome to callBack.
     */
    private void requestWithUser(RequestParams params,HttpRequestCallBack callBack){

        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID,""));
        params.addBodyParameter("token",AppSetting.getInstance().getString(Constant.USER_TOEKN,""));

        HttpRequestUtils.getInstance().post(params,callBack);
    }



}
