/*
 * Shows a full-width popup with three linked wheels for province, city and district, filled from
 * ProvinceBean, CityBean and AreaBean tables read once when it is built. Picking a province
 * filters cities by fatherId, and the chosen city's id filters districts the same way. Each wheel
 * change reruns this cascade from its own level downward and caches the selected ids and names in
 * fields. Callers give one click listener for the save and cancel buttons and read the result with
 * getCheckData, which reports whatever the cascade last cached.
 */
package pridania.user.utils.wedget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.OrderAddress;
import pridania.user.model.bean.region.AreaBean;
import pridania.user.model.bean.region.CityBean;
import pridania.user.model.bean.region.ProvinceBean;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.wedget.wheel.OnWheelChangedListener;
import pridania.user.utils.wedget.wheel.WheelView;
import pridania.user.utils.wedget.wheel.adapter.ArrayWheelAdapter;

/**
 * 自定义三级地址选择器
 */
public class RegionPopupWindow extends PopupWindow implements OnWheelChangedListener {
    private String TAG = "地址选择弹窗";
    private View viewGroup;
    private WheelView mProvince, mCity, mDistrict;
    private Button regionSaveBT, regionCancelBT;
    private List<ProvinceBean> provinceList;
    /**
     * Province names in provinceList order, so a province wheel index is also a provinceList
     * index.
     */
    private String[] provinceNames = null;
    private String[] areaNames = null;
    /**
     * cityList holds every city from the database; updateCities is the subset for the current
     * province, in the same order as the city wheel.
     */
    private List<CityBean> cityList, updateCities;
    /**
     * areaList holds every district; updateAreas is the current city's subset, and areaNames holds
     * their names in the same order.
     */
    private List<AreaBean> areaList, updateAreas;
    private String mCurrentProviceName, mCurrentCityName, mCurrentDistrictName;
    /**
     * Ids of the current selection; updateCities and updateDistrict set 0 when their list is
     * empty.
     */
    private int provinceId, cityId, areaId;
    private Activity context;

    public RegionPopupWindow(Activity context) {
        this.context = context;
        initView(context);
    }

    /**
     * 创建弹窗并设置按钮点击和关闭监听
     *
     * @param context
     * @param dismissListener
     * @param itemOnClick
     */
    public RegionPopupWindow(Activity context, OnDismissListener dismissListener, View.OnClickListener itemOnClick) {
        this.context = context;
        initView(context);
        setItemListener(itemOnClick, dismissListener);
    }

    private void initView(Activity context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewGroup = mInflater.inflate(R.layout.popup_region, null);
        mProvince = (WheelView) viewGroup.findViewById(R.id.region_Province_WV);
        mCity = (WheelView) viewGroup.findViewById(R.id.region_City_WV);
        mDistrict = (WheelView) viewGroup.findViewById(R.id.region_District_WV);
        regionCancelBT = (Button) viewGroup.findViewById(R.id.region_Cancel_BT);
        regionSaveBT = (Button) viewGroup.findViewById(R.id.region_Save_BT);
        // Whole tables load once here, and every later wheel change filters these lists in memory.
        provinceList = (List<ProvinceBean>) DatabaseHelper.findAll(ProvinceBean.class);
        cityList = (List<CityBean>) DatabaseHelper.findAll(CityBean.class);
        areaList = (List<AreaBean>) DatabaseHelper.findAll(AreaBean.class);
        provinceNames = new String[provinceList != null ? provinceList.size() : 0];
        if (provinceList != null) {

            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames[i] = provinceList.get(i).getProvinceName();
            }

            mProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, provinceNames));
            // Fills the city wheel and, through it, the district wheel for the province wheel's
            // current item, so all cached ids and names are set before any user input.
            updateProvince();
            updateCities();


            mProvince.addChangingListener(this);
            mCity.addChangingListener(this);
            mDistrict.addChangingListener(this);
            setContentView(viewGroup);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setAnimationStyle(R.style.popupDownAnimation);

            // 点击按钮区域以上的空白处时关闭弹窗
            viewGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dismisses when a finger lifts at a y above the save button's getTop();
                    // returning true consumes every touch on the root view.
                    int buttonTop = viewGroup.findViewById(R.id.region_Save_BT).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < buttonTop) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        } else {
            // In this branch no content view, size or wheel listener is set.
            Toast.showShort(context,"请开启网络重新进入APP");
        }

    }

    /**
     * Save and cancel share one listener, so it has to tell them apart by the clicked view, for
     * example by id.
     */
    public void setItemListener(View.OnClickListener clickListener, OnDismissListener dismissListener) {

        regionSaveBT.setOnClickListener(clickListener);
        regionCancelBT.setOnClickListener(clickListener);
        setOnDismissListener(dismissListener);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        Log.e(TAG, "oldValue=" + oldValue + "\tnewValue=" + newValue);
        // Each wheel refreshes only its own level and the levels below it.
        if (wheel == mProvince) {
            updateProvince();
        } else if (wheel == mCity) {
            updateCities();
        } else if (wheel == mDistrict) {
            updateDistrict();
        }

    }

    /**
     * 省份
     */
    private void updateProvince() {
        int pCurrent = mProvince.getCurrentItem();
        // Example: current item 2 reads provinceList.get(2), and provinceNames[2] is that same
        // province's name.
        provinceId = provinceList.get(pCurrent).getProvinceId();
        mCurrentProviceName = provinceNames[pCurrent];


        // Collects, in cityList order, each city whose fatherId equals provinceId; with provinceId
        // 15, only cities with fatherId 15 reach the city wheel.
        updateCities = new ArrayList<>();
        for (CityBean cityBean : cityList) {
            if (cityBean.getFatherId() == provinceId) {
                updateCities.add(cityBean);
            }
        }
        String[] cities = new String[updateCities.size()];

        for (int i = 0; i < updateCities.size(); i++) {
            cities[i] = updateCities.get(i).getCityName();
        }

        if (cities == null) {
            cities = new String[]{""};
        }
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
        // Resets to the first city because the old index may lie past the end of the new list.
        mCity.setCurrentItem(0);
        // Called directly so districts follow the new city list even if setting the city wheel
        // raises no change event.
        updateCities();
    }

    /**
     * Returns a new list of cities whose fatherId equals fatherID, the same filter updateProvince
     * applies, without touching any field.
     */
    private List<CityBean> getCites(int fatherID) {
        List<CityBean> updateCities = new ArrayList<>();
        for (CityBean cityBean : cityList) {
            if (cityBean.getFatherId() == fatherID) {
                updateCities.add(cityBean);
            }
        }
        return updateCities;
    }

    /**
     * 地级市
     */
    private void updateCities() {
        int cityCurrent = mCity.getCurrentItem();
        // A province with no cities gives an empty name and id 0, as updateDistrict does.
        mCurrentCityName = (updateCities.size() > 0) ? updateCities.get(cityCurrent).getCityName() : "";
        cityId = (updateCities.size() > 0) ? updateCities.get(cityCurrent).getCityId() : 0;

        // Districts are matched to cityId the same way cities are matched to provinceId.
        updateAreas = new ArrayList<>();
        for (AreaBean areaBean : areaList) {
            if (areaBean.getFatherId() == cityId) {
                updateAreas.add(areaBean);
            }
        }
        areaNames = null;

        areaNames = new String[updateAreas.size()];


        for (int i = 0; i < updateAreas.size(); i++) {
            areaNames[i] = updateAreas.get(i).getAreaName();
        }

        if(areaNames==null){
            areaNames= new String[]{""};
        }
        Log.w(TAG, "区数量=" + areaNames.length);

        mDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areaNames));
        // Back to the first district, then updateDistrict caches its name and id.
        mDistrict.setCurrentItem(0);
        updateDistrict();
    }

    /**
     * 区县级
     */
    private void updateDistrict() {
        int areaCurrent = mDistrict.getCurrentItem();
        // With no districts the name is empty and areaId is 0; otherwise both come from the same
        // index in areaNames and updateAreas.
        mCurrentDistrictName = (areaNames.length > 0) ? areaNames[areaCurrent] : "";
        areaId = (areaNames.length > 0) ? updateAreas.get(areaCurrent).getAreaId() : 0;
        Log.e(TAG, mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
    }

    /**
     * Writes the cached ids into the given address and joins the three names with commas, so
     * province A, city B and no district give "A,B,"; the same object is returned.
     */
    public OrderAddress getCheckData(OrderAddress addAddress) {
        addAddress.setProvince(provinceId);
        addAddress.setCity(cityId);
        addAddress.setArea(areaId);
        addAddress.setAddress_info(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
        return addAddress;
    }
}
