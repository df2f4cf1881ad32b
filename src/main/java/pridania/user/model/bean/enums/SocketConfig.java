/*
 * Lists socket event names, each with a display label. There is no setter, so the labels cannot
 * change at runtime.
 */
package pridania.user.model.bean.enums;

public enum SocketConfig {


    join("用户加入房间"),
    call("新订单推送"),
    courier_totle("在线快递员人数"),



    /**
     * user_close and closeOrder share the same label, so code that must tell these two events
     * apart has to use name().
     */
    user_close("用户取消订单"),
    closeOrder("用户取消订单"),
    disconnect("用户退出"),
    jump_ship("快递员抢单（读取）"),
    jump_fillsingle("快递员填写面单"),
    jump_waitpayment("快递员收件"),
    deleteOrder("用户删除多单中的收件地址"),
    jump_refresh("快递员更新订单");

    private String status;

    SocketConfig(String chName) {
        status = chName;
    }

    public String getChName() {
        return status;
    }
}
