/*
 * Holds a full order: ids and key, status, ship number, price and coupon, weight and times, fetch
 * code, sender and receiver details, and the courier who took it. It is Serializable for passing
 * between screens and is also an xUtils table entity, "order_info", so the same object can be kept
 * in the local database. Every member apart from the fields is a plain getter or setter, and no
 * field is derived from another here.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 订单详情；也存表（以 order_id 为主键）。
 */
@Table(name = "order_info")
public class OrderInfo implements Serializable {

    /**
     * order_id is the primary key with autoGen off, so xUtils saves the id it is given; an object
     * whose order_id was never set uses key 0, and objects with the same order_id address the same
     * row.
     */
    @Column(name = "order_id", isId = true, autoGen = false)
    private int order_id;
    /**
     * order_key is a string kept apart from the numeric order_id; neither is computed from the
     * other in this class.
     */
    @Column(name = "order_key")
    private String order_key;
    @Column(name = "status")
    private String status; // 见 OrderStatus
    @Column(name = "ship_no")
    private String ship_no;
    /**
     * price and coupon_amount are floats, so values such as 0.1 are held only approximately; this
     * class does not subtract the coupon from the price.
     */
    @Column(name = "price")
    private float price;
    /**
     * coupon_id is an int, so it reads 0 when never set.
     */
    @Column(name = "coupon_id")
    private int coupon_id;
    @Column(name = "coupon_amount")
    private float coupon_amount;
    @Column(name = "coupon_context")
    private String coupon_context;
    /**
     * weight is a whole number here, so a fractional weight cannot be stored.
     */
    @Column(name = "weight")
    private int weight;
    /**
     * create_time, duration and taking_time are strings kept as received; nothing here parses or
     * compares them.
     */
    @Column(name = "create_time")
    private String create_time;
    @Column(name = "duration")
    private String duration;
    /**
     * As a count of seconds, a value of 125 means 2 minutes 5 seconds.
     */
    @Column(name = "notify_time")
    private int notify_time; // 已发单秒数
    @Column(name = "taking_time")
    private String taking_time;
    /**
     * fetch_code is a string, so leading zeros in a code such as 0123 are kept.
     */
    @Column(name = "fetch_code")
    private String fetch_code;
    @Column(name = "sender_name")
    private String sender_name;
    @Column(name = "sender_tel")
    private String sender_tel;
    @Column(name = "sender_city")
    private String sender_city;
    @Column(name = "sender_address")
    private String sender_address;
    /**
     * sender_addr_id and receiver_addr_id are int ids stored next to the sender's and receiver's
     * name, phone, city and address strings; this class keeps no link between an id and those
     * strings.
     */
    @Column(name = "sender_addr_id")
    private int sender_addr_id;
    @Column(name = "receiver_name")
    private String receiver_name;
    @Column(name = "receiver_tel")
    private String receiver_tel;
    @Column(name = "receiver_city")
    private String receiver_city;
    @Column(name = "receiver_address")
    private String receiver_address;
    @Column(name = "receiver_addr_id")
    private int receiver_addr_id;
    /**
     * A new or untaken order reads courier_id 0, and the courier name, phone, face and company
     * strings stay null until set.
     */
    @Column(name = "courier_id")
    private int courier_id; // 大于 0 表示已有快递员接单
    @Column(name = "courier_name")
    private String courier_name;
    @Column(name = "courier_tel")
    private String courier_tel;
    @Column(name = "courier_face")
    private String courier_face;
    @Column(name = "courier_company")
    private String courier_company;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_key() {
        return order_key;
    }

    public void setOrder_key(String order_key) {
        this.order_key = order_key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShip_no() {
        return ship_no;
    }

    public void setShip_no(String ship_no) {
        this.ship_no = ship_no;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public float getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(float coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getCoupon_context() {
        return coupon_context;
    }

    public void setCoupon_context(String coupon_context) {
        this.coupon_context = coupon_context;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getNotify_time() {
        return notify_time;
    }

    public void setNotify_time(int notify_time) {
        this.notify_time = notify_time;
    }

    public String getTaking_time() {
        return taking_time;
    }

    public void setTaking_time(String taking_time) {
        this.taking_time = taking_time;
    }

    public String getFetch_code() {
        return fetch_code;
    }

    public void setFetch_code(String fetch_code) {
        this.fetch_code = fetch_code;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_tel() {
        return sender_tel;
    }

    public void setSender_tel(String sender_tel) {
        this.sender_tel = sender_tel;
    }

    public String getSender_city() {
        return sender_city;
    }

    public void setSender_city(String sender_city) {
        this.sender_city = sender_city;
    }

    public String getSender_address() {
        return sender_address;
    }

    public void setSender_address(String sender_address) {
        this.sender_address = sender_address;
    }

    public int getSender_addr_id() {
        return sender_addr_id;
    }

    public void setSender_addr_id(int sender_addr_id) {
        this.sender_addr_id = sender_addr_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_tel() {
        return receiver_tel;
    }

    public void setReceiver_tel(String receiver_tel) {
        this.receiver_tel = receiver_tel;
    }

    public String getReceiver_city() {
        return receiver_city;
    }

    public void setReceiver_city(String receiver_city) {
        this.receiver_city = receiver_city;
    }

    public String getReceiver_address() {
        return receiver_address;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public int getReceiver_addr_id() {
        return receiver_addr_id;
    }

    public void setReceiver_addr_id(int receiver_addr_id) {
        this.receiver_addr_id = receiver_addr_id;
    }

    public int getCourier_id() {
        return courier_id;
    }

    public void setCourier_id(int courier_id) {
        this.courier_id = courier_id;
    }

    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getCourier_tel() {
        return courier_tel;
    }

    public void setCourier_tel(String courier_tel) {
        this.courier_tel = courier_tel;
    }

    public String getCourier_face() {
        return courier_face;
    }

    public void setCourier_face(String courier_face) {
        this.courier_face = courier_face;
    }

    public String getCourier_company() {
        return courier_company;
    }

    public void setCourier_company(String courier_company) {
        this.courier_company = courier_company;
    }
}
