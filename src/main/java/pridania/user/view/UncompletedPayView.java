/*
 * Callbacks for paying an unfinished order: payment success, order details, and WeChat or Alipay
 * order data.
 */
package pridania.user.view;

import pridania.user.model.WxpayOrderInfo;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.enums.AlipayOrderInfo;

public interface UncompletedPayView {
    void paySuccess();

    void orderInfoQuerySuccess(OrderInfo data);
    /**
     * Failures in this interface carry only a message, with no code.
     */
    void orderInfoQueryFail(String message);

    void getWxpayOrderSuccess(WxpayOrderInfo data);
    void getAlipayOrderSuccess(AlipayOrderInfo data);
    void getAlipayOrderFail(String message);
}
