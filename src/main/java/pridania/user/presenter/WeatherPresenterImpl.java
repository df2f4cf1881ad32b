/*
 * Queries the weather for one fixed province and city through WeatherModel and hands the result to
 * the WeatherListener given at construction. A transport failure and a reply whose own result
 * reports failure both end in getWeatherFail. A successful reply passes only the first WeatherInfo
 * entry to getWeatherSuccess.
 */
package pridania.user.presenter;

import pridania.user.model.WeatherModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.WeatherResultInfo;
import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;

/** 天气 查询*/
public class WeatherPresenterImpl {

    private WeatherListener weatherListener;

    private WeatherModel weatherModel;
    public WeatherPresenterImpl(WeatherListener listener) {
        this.weatherModel=new WeatherModel();
        setWeatherListener(listener);
    }
    private String TAG="";

    public void queryWeather() {

        weatherModel.query("广东", "深圳", new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean response) {

                WeatherResultInfo weatherResultInfo = GsonUtils.getInstance().fromJson(response.getDataString(), WeatherResultInfo.class);
                // The HTTP call can succeed while the weather service reports failure, so the
                // parsed result's own flag decides which callback runs.
                if(weatherResultInfo.isSuccess()){
                    Log.e(TAG,"获取天气成功");
                    weatherListener.getWeatherSuccess(weatherResultInfo.getWeatherInfo().get(0));

                }else{

                    // The service returns its code as a string, which is parsed to an int for the
                    // listener; for example "10" becomes 10.
                    weatherListener.getWeatherFail(weatherResultInfo.getMsg(),Integer.parseInt(weatherResultInfo.getRetCode()));
                }

            }

            @Override
            public void requestFail(int code, String errorMsg, HttpResponseBean response) {
                weatherListener.getWeatherFail(errorMsg, code);
            }
        });
    }

    /** 天气 回调 */
    public interface  WeatherListener {
        public void getWeatherSuccess(WeatherResultInfo.WeatherInfo weatherInfo);
        public void getWeatherFail(String msg, int code);
    }

    public void setWeatherListener(WeatherListener weatherListener) {
        this.weatherListener = weatherListener;
    }
}
