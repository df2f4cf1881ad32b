/*
 * Single order query result: OrderInfo on success, message then code on failure.
 */
package pridania.user.view;

import pridania.user.model.bean.OrderInfo;

/**
 * 订单详情
 */
public interface OrderDetailViwe {
    void orderInfoQuerySuccess(OrderInfo data);
    void orderInfoQueryFail(String message, int code);
}
