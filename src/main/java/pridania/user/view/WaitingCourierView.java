/*
 * Callbacks for querying an order's details and cancelling it, each failing with message, then
 * code.
 */
package pridania.user.view;

import pridania.user.model.bean.OrderInfo;

/**
 * 待接单
 */
public interface WaitingCourierView {
    void orderInfoQuerySuccess(OrderInfo data);
    void orderInfoQueryFail(String message, int code);

    void pendOrderCancelSuccess();
    void pendOrderCancelFail(String message, int code);
}
