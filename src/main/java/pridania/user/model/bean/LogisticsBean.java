/*
 * Holds one tracking step as two strings, the time and the status text, both kept exactly as
 * received with no date parsing.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 物流轨迹的一条。
 */
public class LogisticsBean implements Serializable {

    private String time;
    private String statusContext;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatusContext() {
        return statusContext;
    }

    public void setStatusContext(String statusContext) {
        this.statusContext = statusContext;
    }
}
