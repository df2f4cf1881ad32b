/*
 * Wraps an AMap location client for continuous positioning and keeps the most recent fix. The
 * constructor builds the client with the option from getDefaultOption and registers this object as
 * its listener. startLocation applies that option again and starts updates, and each callback
 * overwrites the stored fix that getLocationAMap returns. destroyLocation releases the client and
 * sets both client and option to null, so startLocation and stopLocation must be called only
 * before it.
 */
package pridania.user.model;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import pridania.user.utils.LocationUtils;

/**
 * 高德地图定位
 */

public class LocationAMap implements AMapLocationListener {

    private final String TAG = "高德定位";
    public AMapLocationClient locationClient = null;
    /**
     * The option from getDefaultOption, applied again by startLocation.
     */
    private AMapLocationClientOption locationOption = getDefaultOption();
    /**
     * Holds the last value passed to onLocationChanged; it is null before the first callback and
     * after any callback that delivered null.
     */
    private AMapLocation aMapLocation;

    /**
     * Field initializers run before this body, so locationOption already holds the default option
     * when initLocation applies it.
     */
    public LocationAMap(Context context) {
        initLocation(context);
    }

    /**
     * 启动定位
     */
    public void startLocation(){
        Log.w(TAG, "开始定位");
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation(){
        Log.w(TAG, "停止定位");
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    public void destroyLocation(){
        if (null != locationClient){
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 核心方法，初始化定位参数
     *
     * @param context 上下文
     */
    private void initLocation(Context context){
        //初始化client
        if (locationClient == null){
            locationClient = new AMapLocationClient(context);
        }
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(this);
    }

    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        // Because setOnceLocation(false) follows, the client keeps reporting, with about 30
        // seconds between fixes.
        mOption.setInterval(30000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This is called on the class rather than on mOption, so the returned option object does
        // not carry this setting.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }


    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            location.getErrorCode();
            String result = LocationUtils.getLocationStr(location);
            Log.d(TAG, location.toString() + "/n定位结果=" + result);
        } else {
            Log.e(TAG, "定位失败，loc is null");
        }
        // The assignment happens even when location is null, so a failed callback clears the fix
        // stored before it.
        aMapLocation = location;
    }

    public AMapLocation getLocationAMap(){
        return aMapLocation;
    }
}
