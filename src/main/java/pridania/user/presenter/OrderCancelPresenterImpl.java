/*
 * Serves the order cancellation screen with one OrderCancelModel built in the constructor.
 * getCancelReason loads the cancel reasons and parses them into an OrderCancelReasonEntity. cancel
 * submits an order id with a reason. The two calls are independent, and cancel accepts any reason
 * text. Each result goes to the matching success or failure method on OrderCancelView, and
 * failures carry the callback's status and message.
 */
package pridania.user.presenter;

import pridania.user.model.OrderCancelModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderCancelReasonEntity;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.OrderCancelView;

public class OrderCancelPresenterImpl {

    private OrderCancelView cancelView;
    private OrderCancelModel cancelModel;

    public OrderCancelPresenterImpl(OrderCancelView view) {
        this.cancelView = view;
        cancelModel = new OrderCancelModel();
    }

    public void getCancelReason() {
        cancelModel.cancelReason(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // The whole data part of the response is parsed as one OrderCancelReasonEntity
                // object before it is passed to the view.
                OrderCancelReasonEntity cancelReasonEntity = GsonUtils.getInstance().fromJson
                        (responseBean.getDataString(), OrderCancelReasonEntity.class);
                cancelView.requestCancelReasonSuccess(cancelReasonEntity);

            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean responseBean) {
                cancelView.requestCancelReasonFail(status, errorMsg);

            }
        });
    }

    public void cancel(int order_id, String reason) {
        // Success needs nothing from the response, so the view only learns that the cancellation
        // went through.
        cancelModel.cancelOrder(order_id, reason, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                cancelView.cancelOrderSuccess();
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean responseBean) {
                cancelView.cancelOrderFail(status, errorMsg);
            }
        });

    }


}
