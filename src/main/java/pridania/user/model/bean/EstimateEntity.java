/*
 * Carries a price estimate read from JSON, with the base, extra and total prices plus any applied
 * coupon. Gson maps three JSON keys onto fields whose Java names differ, while the getters and
 * setters keep the Java names.
 */
package pridania.user.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EstimateEntity implements Serializable {

    private  int id;


    /**
     * The JSON key is "first_price", but Java code reads it through getTo_price and setTo_price.
     */
    @SerializedName("first_price")
    private  int to_price;


    @SerializedName("extra_price")
    private  int to_extra_price; //	续费


    /**
     * JSON "total_price" lands in price, so getPrice returns the total and not the base price.
     */
    @SerializedName("total_price")
    private  int price; //	总价

    /**
     * Stays 0 when the JSON has no coupon, since int fields default to 0.
     */
    private  int coupon_id; //	优惠券id

    /**
     * Held as a float while the prices are ints, so sums that mix them become float arithmetic.
     */
    private  float coupon_amount; //	优惠券金额

    private String coupon_context;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTo_price() {
        return to_price;
    }

    public void setTo_price(int to_price) {
        this.to_price = to_price;
    }

    public int getTo_extra_price() {
        return to_extra_price;
    }

    public void setTo_extra_price(int to_extra_price) {
        this.to_extra_price = to_extra_price;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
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


}
