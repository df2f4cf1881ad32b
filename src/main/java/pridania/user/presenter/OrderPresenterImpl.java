/*
 * Creates and queries shipping orders. ShipOrderCreate sends the send address, receive address and
 * weight through OrderModel. On success it emits a join event with the sender city on the
 * application's socket, then calls shipOrderQuery. shipOrderQuery fetches the order, emits a call
 * event with the order key and the returned JSON, and then tells SendExpressView. orderInfoQuery
 * separately loads one order for OrderDetailViwe. Each constructor fills only one of the two view
 * fields, so an instance serves either the detail screen or the send screen.
 */
package pridania.user.presenter;

import java.util.HashMap;
import java.util.Map;

import pridania.user.MyApplication;
import pridania.user.model.OrderModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.model.bean.OrderUncompletedBean;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.OrderDetailViwe;
import pridania.user.view.SendExpressView;

public class OrderPresenterImpl implements OrderPresenter {


    private OrderDetailViwe orderDetailViwe;
    private String TAG = "订单操作";
    private SendExpressView sendExpressView;


    /**
     * sendExpressView stays null here, so on this instance only orderInfoQuery reaches a view.
     */
    public OrderPresenterImpl(OrderDetailViwe orderDetailViwe) {
        this.orderDetailViwe = orderDetailViwe;

    }

    /**
     * orderDetailViwe stays null here, so orderInfoQuery must not be called on this instance.
     */
    public OrderPresenterImpl(SendExpressView sendExpressView) {
        this.sendExpressView = sendExpressView;
    }

    @Override
    public void ShipOrderCreate(OrderShipEntity shipEntity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("send_addr", String.valueOf(shipEntity.getSend_addr()));
        params.put("receive_addr", String.valueOf(shipEntity.getReceive_addr()));
        params.put("weight", String.valueOf(shipEntity.getWeight()));
        OrderModel model = new OrderModel();
        model.ShipOrderCreate(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                OrderInfo orderInfo = GsonUtils.getInstance().fromJson(responseBean.getDataString(), OrderInfo.class);
                // The join emit runs first. The call event is only emitted later, from
                // shipOrderQuery's success callback, so join always comes before call.
                MyApplication.getInstance().getSocket().emit(SocketConfig.join.toString(), orderInfo.getSender_city());
                shipOrderQuery(orderInfo.getOrder_id(), orderInfo.getOrder_key());

            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {
                // Statuses 1, 997 and 1000 go straight to shipOrderCreateFail. Every other status,
                // for example 2, parses the response data into an OrderUncompletedBean and calls
                // orderUncompleted.
                switch (status) {
                    case 1:
                    case 997:
                    case 1000:
                        sendExpressView.shipOrderCreateFail(errorMsg, status);
                        break;
                    default:
                        OrderUncompletedBean orderBean = GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), OrderUncompletedBean.class);
                        Log.e(TAG, GsonUtils.getInstance().toJson(orderBean));
                        sendExpressView.orderUncompleted(errorMsg, status, orderBean);
                        break;
                }
            }
        });
    }

    /**
     * orderId and order_key are final so the anonymous callback can use them after this method has
     * returned.
     */
    public void shipOrderQuery(final int orderId, final String order_key) {
        OrderModel model = new OrderModel();
        model.shipOrderQuery(orderId, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // The call event carries the order key and the full response JSON object. The
                // success then reported to the view uses the id passed in, not one read from the
                // response.
                MyApplication.getInstance().getSocket().emit(SocketConfig.call.toString(), order_key, responseBean.getJsonObject());
                // The null checks let both callbacks run on an instance built for the detail view
                // without touching a missing view.
                if (null != sendExpressView)
                    sendExpressView.shipOrderCreateSuccess(orderId);
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {
                if (null != sendExpressView)
                    sendExpressView.shipOrderCreateFail(errorMsg, status);
            }
        });

    }

    public void orderInfoQuery(int order_id) {
        new OrderModel().orderInfoQuery(order_id, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // The data part is parsed into OrderInfo and handed straight to the view.
                orderDetailViwe.orderInfoQuerySuccess(GsonUtils.getInstance().fromJson(responseBean.getDataString(), OrderInfo.class));
            }

            @Override
            public void requestFail(int status, String errorMsg, HttpResponseBean httpResponseBean) {


                orderDetailViwe.orderInfoQueryFail(errorMsg, status);

            }
        });

    }

}
