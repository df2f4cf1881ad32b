/*
 * Lists order states, each with a display label. name() gives the constant's own name, and
 * getChName gives the label.
 */
package pridania.user.model.bean.enums;

public enum  OrderStatus {
    pend("发单"),
    waitpayment("订单待支付"),
    ship("收件中"),
    process("订单已支付"),
    refund("已退款"),
    complete("结束"),
    close("已取消");


    private String status;

    OrderStatus(String chName) {
        status = chName;

    }

    public String getChName() {
        return status;
    }

    /**
     * Changes the label on the single shared constant, so every caller in the process sees the new
     * text afterwards.
     */
    public void setChName(String chName) {
        this.status = chName;
    }
}
