/*
 * Describes a shipping order: the sender's identity, address and coordinates, plus a list of one
 * or more receivers. Gson uses the field names as JSON keys, except that the receiver list travels
 * under "ship". Each ReceiveBean in that list carries one recipient's name, phone and address.
 */
package pridania.user.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderShipEntity implements Serializable {
    /**
     * Holds the user id and token next to the order data in this object.
     */
    private  int user_id;
    private String token;
    private int send_addr;    //发件地址id
    /**
     * Holds the receiving address id as a single int beside the receiveList entries. Nothing here
     * ties the two together.
     */
    private int receive_addr;
    /**
     * A plain int with no unit stated here.
     */
    private int weight;
    private  String send_name; //	寄件人
    /**
     * Province, city and area are numeric ids, while send_address and send_address_detail hold the
     * text form.
     */
    private  int send_province; //	发件地址省
    private int send_city; //	发件地址市
    private int send_area; //	发件地址区
    private String send_address; //	发件地址
    private String send_address_detail; //	发件地址详细地址
    private String send_tel; //	发件人电话
    /**
     * Latitude and longitude are 0.0 until set, and nothing here tells an unset point from a real
     * one.
     */
    private double lat; //	发件人纬度
    private double lng; //	发件人经度
    /**
     * Starts as an empty list, so the getter returns non-null unless a null is passed to the
     * setter or arrives as a JSON null.
     */
    @SerializedName("ship")
    private List<ReceiveBean> receiveList = new ArrayList<>();

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSend_addr() {
        return send_addr;
    }

    public void setSend_addr(int send_addr) {
        this.send_addr = send_addr;
    }

    public int getReceive_addr() {
        return receive_addr;
    }

    public void setReceive_addr(int receive_addr) {
        this.receive_addr = receive_addr;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getSend_name() {
        return send_name;
    }

    public void setSend_name(String send_name) {
        this.send_name = send_name;
    }

    public int getSend_province() {
        return send_province;
    }

    public void setSend_province(int send_province) {
        this.send_province = send_province;
    }

    public int getSend_city() {
        return send_city;
    }

    public void setSend_city(int send_city) {
        this.send_city = send_city;
    }

    public int getSend_area() {
        return send_area;
    }

    public void setSend_area(int send_area) {
        this.send_area = send_area;
    }

    public String getSend_address() {
        return send_address;
    }

    public void setSend_address(String send_address) {
        this.send_address = send_address;
    }

    public String getSend_address_detail() {
        return send_address_detail;
    }

    public void setSend_address_detail(String send_address_detail) {
        this.send_address_detail = send_address_detail;
    }

    public String getSend_tel() {
        return send_tel;
    }

    public void setSend_tel(String send_tel) {
        this.send_tel = send_tel;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<ReceiveBean> getReceiveList() {
        return receiveList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up in this
     * order.
     */
    public void setReceiveList(List<ReceiveBean> receiveList) {
        this.receiveList = receiveList;
    }
}
