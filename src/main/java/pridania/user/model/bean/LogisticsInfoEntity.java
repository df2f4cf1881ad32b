/*
 * Holds a tracking result: the carrier name, status text and tracking number as strings, plus
 * logisticsList, the LogisticsBean steps. The result and its steps are all Serializable, so they
 * can be passed together between screens.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 物流信息。
 */
public class LogisticsInfoEntity implements Serializable {

    private String company_name;
    private String status;
    private String track_no;
    /**
     * Null, not an empty list, until set.
     */
    private List<LogisticsBean> logisticsList;

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrack_no() {
        return track_no;
    }

    public void setTrack_no(String track_no) {
        this.track_no = track_no;
    }

    public List<LogisticsBean> getLogisticsList() {
        return logisticsList;
    }

    public void setLogisticsList(List<LogisticsBean> logisticsList) {
        this.logisticsList = logisticsList;
    }
}
