/*
 * Holds a wallet summary of available, unavailable and total balance plus total and previous-day
 * income, each stored just as received. Nothing here checks that total_money equals use_money plus
 * no_use_money.
 */
package pridania.user.model.bean;

import java.io.Serializable;

public class WalletEntity implements Serializable {

    /**
     * All amounts are binary floats, so decimal values such as 0.1 are held only approximately;
     * round or format them before showing or comparing.
     */
    private float use_money; //	可用余额
    private float no_use_money; //	不可用余额
    private float total_money; //	总余额
    private float total_income; //	总收入
    private float yesterday_income; //	昨日收入

    public float getUse_money() {
        return use_money;
    }

    public void setUse_money(float use_money) {
        this.use_money = use_money;
    }

    public float getNo_use_money() {
        return no_use_money;
    }

    public void setNo_use_money(float no_use_money) {
        this.no_use_money = no_use_money;
    }

    public float getTotal_money() {
        return total_money;
    }

    public void setTotal_money(float total_money) {
        this.total_money = total_money;
    }

    public float getTotal_income() {
        return total_income;
    }

    public void setTotal_income(float total_income) {
        this.total_income = total_income;
    }

    public float getYesterday_income() {
        return yesterday_income;
    }

    public void setYesterday_income(float yesterday_income) {
        this.yesterday_income = yesterday_income;
    }



}
