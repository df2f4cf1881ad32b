/*
 * Callbacks for loading cancel reasons and cancelling an order; every failure here takes code
 * first, then message.
 */
package pridania.user.view;

import pridania.user.model.bean.OrderCancelReasonEntity;

public interface OrderCancelView {

    void requestCancelReasonSuccess(OrderCancelReasonEntity data);
    void requestCancelReasonFail(int code, String message);

    void cancelOrderSuccess();
    void cancelOrderFail(int code, String message);

}
