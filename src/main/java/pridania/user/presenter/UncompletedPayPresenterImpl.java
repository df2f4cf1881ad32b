/*
 * Drives payment for an unpaid order: it loads the order, asks the server for Alipay or WeChat Pay
 * order data, and hands that data to the matching payment SDK. Server calls go through OrderModel,
 * PayModel and CouponModel and report back to UncompletedPayView through HttpRequestCallBack. For
 * Alipay, alipay runs the SDK on a worker thread and posts the raw result to mHandler. The handler
 * parses it into the resultStatus, result and memo fields and calls paySuccess only on status
 * 9000. For WeChat, wxpayRegisterApp builds a PayReq from the server's order data and sends it to
 * the WeChat app.
 */
package pridania.user.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import pridania.user.model.CouponModel;
import pridania.user.model.OrderModel;
import pridania.user.model.PayModel;
import pridania.user.model.WxpayOrderInfo;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.enums.AlipayOrderInfo;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.pay.AlipayOrderInfoUtil1_0;
import pridania.user.utils.pay.AlipayOrderInfoUtil2_0;
import pridania.user.view.UncompletedPayView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：未完成付款
 */
public class UncompletedPayPresenterImpl implements UncompletedPayPresenter {
    private final String TAG = "支付操作";
    private Activity context;
    /** 支付宝合作者身份ID **/
    public static final String PID = "";
    /** 支付宝收款账号 **/
    public static final String TARGET_ID = "";
    /** 支付宝应用ID **/
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    /** 商户私钥 **/
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    /**
     * Message code that marks an Alipay result; handleMessage acts only on messages carrying this
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private UncompletedPayView uncompletedPayView;

    /**
     * The activity is kept for the Alipay PayTask, for toasts and for creating the WeChat API
     * object.
     */
    public UncompletedPayPresenterImpl(Activity context, UncompletedPayView uncompletedPayView) {
        this.context = context;
        this.uncompletedPayView = uncompletedPayView;
        couponModel = new CouponModel();
    }

    private CouponModel couponModel;
    /**
     * Asks for the order's coupons with a fixed second argument of 1; neither callback passes
     * anything on to the view.
     */
    public void getOrderCouponList(int orderId){
        couponModel.getOrderCouponList(orderId,1, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {

            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean responseBean) {

            }
        });
    }


    /**
     * Builds a new OrderModel for each call. On success the data string is parsed into OrderInfo;
     * on failure the view gets the message from the response bean.
     */
    public void orderInfoQuery(int order_id) {
        OrderModel orderModel = new OrderModel();
        orderModel.orderInfoQuery(order_id, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                uncompletedPayView.orderInfoQuerySuccess(GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), OrderInfo.class));
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                uncompletedPayView.orderInfoQueryFail(httpResponseBean.getMsg());
            }
        });
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    @Override
    public void alipay(AlipayOrderInfo alipayOrderInfo) {
        // The order fields are first turned into a parameter map and then joined into the unsigned
        // order string that is passed to the SDK.
        Map<String,String> orderInfoMap = AlipayOrderInfoUtil1_0.buildOrderParamMap(alipayOrderInfo);
        String orderInfo = AlipayOrderInfoUtil2_0.buildOrderParam(orderInfoMap);
        Log.w(TAG,orderInfo);

        AlipayOrderInfoUtil2_0.getSign(orderInfoMap,alipayOrderInfo.getSign());

        // The signature is taken from alipayOrderInfo as received and appended after an ampersand
        // as a final sign parameter.
        final String signedOrderInfo = orderInfo + "&" + "sign="+alipayOrderInfo.getSign();
        Log.e(TAG,signedOrderInfo);
        // payV2 blocks until the payment screen returns, so it runs on a new thread. It hands the
        // result map back to mHandler in a message tagged SDK_PAY_FLAG, so the view and toast
        // calls happen on the handler's thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(signedOrderInfo, true);
                Log.i(TAG,result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * These hold the last parsed Alipay result values. They are not cleared between payments, so a
     * key missing from a later result leaves the earlier value in place.
     */
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * presenter. The presenter must therefore be constructed on a thread with a Looper, normally
     * the main thread, where the messages are then handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> rawResult = (Map<String, String>) msg.obj;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    if (rawResult != null) {
                        // Only the three known keys are copied; any other keys are ignored.
                        for (String key : rawResult.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = rawResult.get(key);
                            } else if (TextUtils.equals(key, "result")) {
                                result = rawResult.get(key);
                            } else if (TextUtils.equals(key, "memo")) {
                                memo = rawResult.get(key);
                            }
                        }
                        String authCode = result;
                        //支付宝同步返回需要验证的信息
                        Log.i(TAG, "同步返回需要验证的信息=" + authCode);
                        // Any status other than 9000, including a missing one, first shows a
                        // failure toast with memo. For example, 6001 shows the toast and then
                        // matches a case that does nothing more.
                        if (!TextUtils.equals(resultStatus, "9000")) {
                            Toast.showLong(context, "支付失败\n" + memo);
                        }

                        // A null or empty status skips the switch, so the view is told nothing.
                        if (!StringUtils.isEmpty(resultStatus)) {
                            switch (resultStatus) {
                                // Only this branch reports success to the view.
                                case "9000":
                                    Toast.showLong(context, "支付成功");
                                    uncompletedPayView.paySuccess();
                                    break;
                                case "8000":
                                    // 判断resultStatus 为“8000”则代表支付结果未知【有可能已经支付成功，请查询商户订单列表中订单的支付状态】
                                    break;
                                case "4000":
                                    // 该简易版本暂不处理支付失败的情况
                                    break;
                                case "5000":
                                    // 该简易版本暂不处理重复请求的情况
                                    break;
                                case "6001":
                                    // 该简易版本暂不处理用户中途取消的情况
                                    break;
                                case "6002":
                                    // 该简易版本暂不处理网络连接错误的情况
                                    break;
                                case "6004":
                                    // 该简易版本暂不处理支付结果未知的情况【有可能已经支付成功，请查询商户订单列表中订单的支付状态】
                                    break;
                                default:
                                    // 其它值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                    break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The data string is a JSON object whose form field holds a further JSON string, and that
     * string is parsed into AlipayOrderInfo. If the data is not JSON or has no form field, the
     * JSONException message goes to getAlipayOrderFail.
     */
    public void getAlipayOrder(OrderInfo orderInfoEntity) {

        PayModel payModel = new PayModel();
        payModel.aliPay(orderInfoEntity, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                try {
                    String form = new JSONObject(httpResponseBean.getDataString()).getString("form");
                    Log.e(TAG,"form=" + form);
                    uncompletedPayView.getAlipayOrderSuccess(GsonUtils.getInstance().fromJson(form, AlipayOrderInfo.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                    uncompletedPayView.getAlipayOrderFail(e.getMessage());
                }
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                uncompletedPayView.getAlipayOrderFail(httpResponseBean.getMsg());
            }
        });
    }

    /**
     * On success the data string is parsed directly into WxpayOrderInfo for the view.
     */
    public void getWxpayOrder(OrderInfo orderInfoEntity) {
        PayModel payModel = new PayModel();
        payModel.wxPay(orderInfoEntity, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                uncompletedPayView.getWxpayOrderSuccess(GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), WxpayOrderInfo.class));
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                // Failure here is reported through getAlipayOrderFail, the same callback the
                // Alipay request uses.
                uncompletedPayView.getAlipayOrderFail(httpResponseBean.getMsg());
            }
        });
    }

    /**
     * Only sends the request to the WeChat app; this method returns nothing about the payment's
     * outcome.
     */
    public void wxpayRegisterApp(WxpayOrderInfo wxpayOrderInfo){
        Log.e(TAG,"wxpinfo=" + GsonUtils.getInstance().toJson(wxpayOrderInfo));
        //第一步：创建IWXAPI接口对象
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        //第二步：判断是否安装了微信
        if(!api.isWXAppInstalled()){
            // Without WeChat installed, the method stops after the toast and sends no request.
            Toast.showLong(context,"您手机尚未安装微信，请安装后再登录");
            return;
        }
        //第三步封装成对象
        PayReq request = new PayReq();
        // The app is registered with the appid from the server's order data, while the API object
        // was created with the fixed id string above.
        api.registerApp(wxpayOrderInfo.getAppid());
        //第四步设置参数
        request.appId = wxpayOrderInfo.getAppid();
        request.partnerId = wxpayOrderInfo.getPartnerid();
        request.prepayId = wxpayOrderInfo.getPrepayid();
        request.packageValue = wxpayOrderInfo.getPackageValue();
        request.timeStamp = wxpayOrderInfo.getTimestamp();
        request.nonceStr = wxpayOrderInfo.getNoncestr();
        request.sign = wxpayOrderInfo.getSign(); //签名
        Log.i(TAG,"request=" + GsonUtils.getInstance().toJson(request));
        //第五步发送请求到微信
        api.sendReq(request);
        Log.e(TAG, "getWXAppSupportAPI=" + api.getWXAppSupportAPI() + "\t570425345");
    }



}
