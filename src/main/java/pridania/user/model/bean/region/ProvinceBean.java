/*
 * Province row mapped by xUtils to a table named province, at the top of the province, city and
 * area chain. It has no parent id, and cityList carries child cities only in memory.
 */
package pridania.user.model.bean.region;

import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 省；cityList 只来自接口，不存表。
 */
@Table(name = "province")
public class ProvinceBean {

    /**
     * Caller-assigned key, since autoGen is false. CityBean rows point to it through their
     * fatherId.
     */
    @Column(name = "provinceId", isId = true, autoGen = false)
    private int provinceId;
    @Column(name = "provinceName")
    private String provinceName;
    /**
     * No Column annotation, so it is neither saved nor restored. A province read from the table
     * has null here.
     */
    private List<CityBean> cityList;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }
}
