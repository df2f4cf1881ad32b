/*
 * Holds one address-book entry: contact name and phone, region names and ids, detail text,
 * coordinates, default flag and send or receive type, each with a getter and setter.
 * AddressModel.searchAddress reads its detail text and three region ids to build a search request,
 * and OrderAddress extends it without adding fields.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 地址库中的一条地址，id 为 0 表示尚未保存。
 */
public class AddressInfo implements Serializable {

    private int id;
    private String name;
    private String tel;
    private String address_info; // 省,市,区 名称，逗号分隔
    private String address_detail;
    /**
     * province, city and area are numeric region ids, unlike the names in address_info; as
     * primitives they start at 0 on a new instance and are sent as "0" if never set.
     */
    private int province;
    private int city;
    private int area;
    private int use; // 1 = 默认地址
    /**
     * Coordinates are doubles that start at 0.0, so an unset location cannot be told apart from a
     * real 0,0 point by value alone.
     */
    private double lat;
    private double lng;
    private String type; // send / receive

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress_info() {
        return address_info;
    }

    public void setAddress_info(String address_info) {
        this.address_info = address_info;
    }

    public String getAddress_detail() {
        return address_detail;
    }

    public void setAddress_detail(String address_detail) {
        this.address_detail = address_detail;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getUse() {
        return use;
    }

    public void setUse(int use) {
        this.use = use;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
