/*
 * Downloads the full province, city and area tree from ApiUrl.ADDRESSAREA_ALL and stores it
 * locally as three flat lists. getAddressArea starts an AsyncTask whose doInBackground only issues
 * the post. Parsing, flattening and saving all run in the request callback. Each city gets its
 * province's id and each area its city's id as fatherId, then all three lists are saved through
 * DatabaseHelper, which is closed afterwards. Nothing is reported back to the caller, and a failed
 * request is ignored.
 */
package pridania.user.presenter;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.model.ApiUrl;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.region.AreaBean;
import pridania.user.model.bean.region.CityBean;
import pridania.user.model.bean.region.ProvinceBean;
import pridania.user.utils.Log;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.http.RequestParams;

public class AddressAreaPresenterIMpl implements AddressAreaPresenter {


    /**
     * Used only as the log tag for this class's messages.
     */
    private String TAG = "获取省市区数据";

    public AddressAreaPresenterIMpl(){

    }

    @Override
    public void getAddressArea() {
        AddressAreaAsyncTask areaAsyncTask =new AddressAreaAsyncTask();
        // A new task is built on every call because an AsyncTask instance can be executed only
        // once; repeated calls start independent downloads.
        areaAsyncTask.execute();
    }

    class AddressAreaAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG,"线程开始");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The task's own end does not mean the data is saved: doInBackground returns null
            // right after post returns, and the saving happens in the callback.
            RequestParams param = new RequestParams(ApiUrl.ADDRESSAREA_ALL);
            HttpRequestUtils.getInstance().post(param, new HttpRequestCallBack() {

                @Override
                public void requestSuccess(HttpResponseBean responseBean) {

                    // Only JSONException is caught here; any other exception thrown while parsing
                    // or saving leaves the callback.
                    try {
                        // The response object must hold a "list" array; without it, getJSONArray
                        // throws, the catch logs it, and nothing is saved.
                        JSONArray jsonArray = responseBean.getJsonObject().getJSONArray("list");

                        // A TypeToken is needed because a plain class literal cannot carry the
                        // ArrayList<ProvinceBean> element type through erasure.
                        Type type = new TypeToken<ArrayList<ProvinceBean>>() {
                        }.getType();
                        List<ProvinceBean> addressProvince = GsonUtils.getInstance().fromJson(jsonArray.toString(), type);

                        Log.e(TAG, "省份数=" + addressProvince.size());

                        // 将省、市、区拆成三张表保存，市和区记录上级id
                        List<ProvinceBean> provinceBeens=new ArrayList<ProvinceBean>();
                        List<CityBean> cityBeens=new ArrayList<CityBean>();
                        List<AreaBean> areaBeens=new ArrayList<AreaBean>();
                        for (ProvinceBean province :addressProvince ){
                            provinceBeens.add(province);
                            List< CityBean> citys= province.getCityList();
                            for (CityBean city:citys){
                                // For example, province 19 holding city 5 holding area 7 gives
                                // city 5 fatherId 19 and area 7 fatherId 5, so the flat tables can
                                // be joined back into the tree.
                                city.setFatherId(province.getProvinceId());
                                cityBeens.add(city);
                                List< AreaBean> areas= city.getAreaList();
                                for (AreaBean area:areas){
                                    area.setFatherId(city.getCityId());
                                    areaBeens.add(area);
                                }
                            }
                        }
                        // The three tables are saved in order (provinces, cities, areas), and the
                        // helper is closed only after all three saves.
                        DatabaseHelper.saveDbManager(provinceBeens);
                        DatabaseHelper.saveDbManager(cityBeens);
                        DatabaseHelper.saveDbManager(areaBeens);
                        DatabaseHelper.close();
                        // Logs the raw data string's length, or "0" when it is null.
                        Log.e(TAG, "数据大小=" + (responseBean.getDataString() != null ? responseBean.getDataString().length() : "0"));

                    } catch (JSONException e) {
                        Log.e(TAG, "list", e);
                    }
                }

                @Override
                public void requestFail(int errorCode, String msg, HttpResponseBean responseBean) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
