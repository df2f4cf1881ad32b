/*
 * The outer Serializable class has no fields of its own and only scopes the nested
 * OrderDetailsBean. That nested class is a flat carrier for one shipment: a sender address, the
 * recipient's name, phone and address parts, a price, a ship number and a weight.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 订单中的收件明细（OrderDetailsBean）。
 */
public class OrderUncompletedPayInfoEntity implements Serializable {

    /**
     * Static nested, so an instance can be created without an outer OrderUncompletedPayInfoEntity.
     * It is Serializable itself, so it can be serialized on its own.
     */
    public static class OrderDetailsBean implements Serializable {

        private String send_address;
        private String receive_name;
        private String receive_tel;
        private String receive_address;
        /**
         * A separate string from receive_address, and nothing in this class joins the two, so a
         * caller that shows a full address must combine them itself.
         */
        private String receive_address_detail;
        /**
         * Held as an int, so it can hold only whole numbers of whatever unit the source uses, and
         * it reads 0 when never set.
         */
        private int to_price;
        private String ship_no;
        /**
         * Also an int that defaults to 0, so a weight that was never set cannot be told apart from
         * a real zero.
         */
        private int weight;

        public String getSend_address() {
            return send_address;
        }

        public void setSend_address(String send_address) {
            this.send_address = send_address;
        }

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

        public int getTo_price() {
            return to_price;
        }

        public void setTo_price(int to_price) {
            this.to_price = to_price;
        }

        public String getShip_no() {
            return ship_no;
        }

        public void setShip_no(String ship_no) {
            this.ship_no = ship_no;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
}
