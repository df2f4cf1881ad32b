// Stand-in for the Alipay SDK PayTask (billing, not available here): payV2 always answers unpaid ("6001").
// Test hook: only test code may set PayTask.billing; when it is set and answers true, payV2 answers paid ("9000").
// The app's own code never sets it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Decides a payment in tests; set only by test code. */
    public interface Billing {
        boolean pay(String orderInfo);
    }

    /** Test hook; null (the default) means every payment answers unpaid. */
    public static volatile Billing billing;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Called off the main thread, as with the SDK. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Billing hook = billing;
        Map<String, String> result = new HashMap<>();
        if (hook != null && hook.pay(orderInfo)) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消（支付宝支付不可用）");
        }
        return result;
    }
}
