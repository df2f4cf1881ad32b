/*
 * City row mapped by xUtils to a table named city. It sits between ProvinceBean and AreaBean:
 * fatherId points up to a province, and areaList can hold the child districts in memory.
 */
package pridania.user.model.bean.region;

import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 市；fatherId 为所属省的 provinceId。areaList 只来自接口，不存表。
 */
@Table(name = "city")
public class CityBean {

    /**
     * autoGen = false, so cityId must be set before saving. AreaBean rows refer to this value
     * through their fatherId.
     */
    @Column(name = "cityId", isId = true, autoGen = false)
    private int cityId;
    @Column(name = "cityName")
    private String cityName;
    @Column(name = "fatherId")
    private int fatherId;
    /**
     * This field has no Column annotation, so xUtils neither writes it nor fills it. A city loaded
     * from the table has null here until setAreaList is called.
     */
    private List<AreaBean> areaList;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getFatherId() {
        return fatherId;
    }

    public void setFatherId(int fatherId) {
        this.fatherId = fatherId;
    }

    public List<AreaBean> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<AreaBean> areaList) {
        this.areaList = areaList;
    }
}
