/*
 * Serializable holder for one order's id, its status text and a list of OrderShipEntity records.
 * Setters store the values and getters return them as stored, with no checks or copying.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 未完成的订单；list 为该单的寄件信息。
 */
public class OrderUncompletedBean implements Serializable {

    private String status;
    private int order_id;
    /**
     * Null until setList is called. getList returns the same list object that was set, so changes
     * made through either reference are shared.
     */
    private List<OrderShipEntity> list;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public List<OrderShipEntity> getList() {
        return list;
    }

    public void setList(List<OrderShipEntity> list) {
        this.list = list;
    }
}
