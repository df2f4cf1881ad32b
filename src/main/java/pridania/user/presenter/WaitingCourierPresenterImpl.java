/*
 * Handles order requests for a WaitingCourierView: reloading an order's details, a ship-order
 * request whose reply is relayed over the application's socket, and cancelling a pending order.
 * Each request builds a fresh OrderModel and reports through HttpRequestCallBack.
 */
package pridania.user.presenter;

import pridania.user.MyApplication;
import pridania.user.model.OrderModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.WaitingCourierView;

public class WaitingCourierPresenterImpl {
    private WaitingCourierView courierView;

    public WaitingCourierPresenterImpl(WaitingCourierView courierView) {
        this.courierView = courierView;
    }
    public void orderInfoQuery(int order_id){
        OrderModel orderModel = new OrderModel();
        orderModel.orderInfoQuery(order_id, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                // The data string is parsed into OrderInfo; on failure, the message and code come
                // from the response bean.
                courierView.orderInfoQuerySuccess(GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), OrderInfo.class));
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                courierView.orderInfoQueryFail(httpResponseBean.getMsg(),httpResponseBean.getCode());
            }
        });
    }

    /**
     * orderKey is final so the callback can use it. On success, the reply's JSON object is emitted
     * on the application socket under the SocketConfig.call event name, with orderKey as the first
     * argument. The view gets no direct success call.
     */
    public void shipOrderQuery(int orderId,final String orderKey) {
        OrderModel orderModel = new OrderModel();
        orderModel.shipOrderQuery(orderId, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                MyApplication.getInstance().getSocket().emit(
                        SocketConfig.call.toString(),
                        orderKey,
                        httpResponseBean.getJsonObject()
                );
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean httpResponseBean) {
                // The switch has only a default case, so every failure status reaches
                // orderInfoQueryFail with the callback's message and status.
                switch (status){
                    default:
                        courierView.orderInfoQueryFail(message, status);
                        return;
                }
            }
        });
    }

    /**
     * Success and failure go to the view's cancel callbacks, and a failure carries the message and
     * status from the callback.
     */
    public void pendOrderCancel(int orderId) {
        OrderModel orderModel = new OrderModel();
        orderModel.pendOrderCancel(orderId, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                courierView.pendOrderCancelSuccess();
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean responseBean) {
                courierView.pendOrderCancelFail(message,status);
            }
        });
    }
}
