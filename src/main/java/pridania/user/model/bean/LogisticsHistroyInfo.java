/*
 * Holds one tracking number that was queried before, as a string with a getter and setter.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 查询过的运单号。
 */
public class LogisticsHistroyInfo implements Serializable {

    private String track_no;

    public String getTrack_no() {
        return track_no;
    }

    public void setTrack_no(String track_no) {
        this.track_no = track_no;
    }
}
