/*
 * Callbacks for the send screen: default sender, receiver and public addresses, creating a
 * shipping order, and reporting an unfinished order.
 */
package pridania.user.view;

import java.util.List;

import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.OrderUncompletedBean;

public interface SendExpressView {

    void getDefaultAddressSuccess(List<AddressInfo> data);
    void getDefaultReceiverAddressSuccess(AddressInfo data);
    void getDefaultSendAddressSuccess(AddressInfo data);
    void getPublicAddressDefaultSuccess(List<AddressInfo> data);

    /**
     * The only failure method among the address lookups above, taking message first, then code.
     */
    void getDefaultAddressFail(String message,int code);

    void shipOrderCreateSuccess(int orderId);
    void shipOrderCreateFail(String message, int code);

    //未完成订单
    void orderUncompleted(String errormessage, int errorCode, OrderUncompletedBean data);
}
