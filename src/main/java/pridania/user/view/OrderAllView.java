/*
 * Result of loading all orders as a list; failure takes code, then message.
 */
package pridania.user.view;

import java.util.List;

import pridania.user.model.bean.OrderBean;

public interface OrderAllView {
    void getAllOrderSuccess(List<OrderBean> data);
    void getAllOrderFail(int code, String message);
}
