/*
 * Holds one order-list row: the numeric order id, status code and its display text, add time, and
 * receiver name and address as strings. It carries less than OrderInfo, with no sender, courier or
 * price fields, and is Serializable so a row can be passed between screens.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 订单列表的一项。
 */
public class OrderBean implements Serializable {

    private int order_id;
    /**
     * Both the status code and its text are stored, so a row can be displayed without mapping the
     * code to text.
     */
    private String status;
    private String status_text;
    private String addtime;
    private String receive_name;
    private String receive_address;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public void setReceive_address(String receive_address) {
        this.receive_address = receive_address;
    }
}
