/*
 * Carries a coupon id and its amount as a float, with getters and setters; it is Serializable, so
 * it can be passed between screens.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 支付成功后发放的红包。
 */
public class CouponInfo implements Serializable {

    private int id;
    private float coupon_amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(float coupon_amount) {
        this.coupon_amount = coupon_amount;
    }
}
