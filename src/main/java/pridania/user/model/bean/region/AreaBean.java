/*
 * District row mapped by xUtils to a table named area, keyed by a caller-assigned areaId and
 * linked upward through fatherId.
 */
package pridania.user.model.bean.region;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 区县；fatherId 为所属市的 cityId。
 */
@Table(name = "area")
public class AreaBean {

    /**
     * autoGen = false, so areaId must be set before saving. An unset id is saved as 0.
     */
    @Column(name = "areaId", isId = true, autoGen = false)
    private int areaId;
    @Column(name = "areaName")
    private String areaName;
    /**
     * A plain int column with no link annotation, so the database does not enforce that a matching
     * city row exists.
     */
    @Column(name = "fatherId")
    private int fatherId;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getFatherId() {
        return fatherId;
    }

    public void setFatherId(int fatherId) {
        this.fatherId = fatherId;
    }
}
