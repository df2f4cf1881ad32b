/*
 * Holds one wallet log entry: a type, a remark, an add time string and the amount as a float, with
 * plain getters and setters.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 钱包明细的一条。
 */
public class MoneyInfo implements Serializable {

    private String type;
    private String remark;
    private String addtime;
    /**
     * As a float, an amount such as 0.1 is held only approximately.
     */
    private float amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
