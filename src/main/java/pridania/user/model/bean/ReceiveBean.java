/*
 * Holds one recipient of a shipping order and serves as an element of OrderShipEntity's "ship"
 * list. Every field is optional: strings stay null and the province is 0 until set.
 */
package pridania.user.model.bean;

import java.io.Serializable;

public class ReceiveBean implements Serializable {
    private String receive_name; //	收件人姓名
    private String receive_tel;//	联系方式
    /**
     * Only the province is numeric. There are no city or area ids, so the finer address exists
     * only as text in receive_address.
     */
    private int province;//	收件人省份
    private String receive_address;//	收件人具体地址
    /**
     * Extra address text kept apart from receive_address and filled or read on its own.
     */
    private String receive_address_detail;

    public String getReceive_name() {
        return receive_name;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public String getReceive_tel() {
        return receive_tel;
    }

    public void setReceive_tel(String receive_tel) {
        this.receive_tel = receive_tel;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public void setReceive_address(String receive_address) {
        this.receive_address = receive_address;
    }

    public String getReceive_address_detail() {
        return receive_address_detail;
    }

    public void setReceive_address_detail(String receive_address_detail) {
        this.receive_address_detail = receive_address_detail;
    }
}
