/*
 * Holds the province list that Gson fills from a response's "data" field; with no accessors, only
 * reflection reaches it.
 */
package pridania.user.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pridania.user.model.bean.region.ProvinceBean;

public class AddressAreaAllInfo implements Serializable {


    @SerializedName("data")
    private List<ProvinceBean> provinceList;



}
