/*
 * Describes one red packet coupon both as a Serializable value and as a row of the xUtils database
 * table "coupon", where each field maps to a column of the same name.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 红包（优惠券）；本地按 user_id 读取。
 */
@Table(name = "coupon")
public class CouponEntity implements Serializable {

    /**
     * id is the primary key with autoGen off, so xUtils stores the id it is given instead of
     * generating one; two coupons with the same id map to the same row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "amount")
    private float amount;
    @Column(name = "atype")
    private String atype;
    @Column(name = "caption")
    private String caption;
    @Column(name = "deadline")
    private String deadline;
    /**
     * amount and floor are floats, so an amount such as 0.1 is held as the nearest binary value.
     */
    @Column(name = "floor")
    private float floor; // 起用金额
    @Column(name = "user_id")
    private int user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public float getFloor() {
        return floor;
    }

    public void setFloor(float floor) {
        this.floor = floor;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
