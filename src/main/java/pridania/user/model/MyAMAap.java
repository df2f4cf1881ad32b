/*
 * Drives an AMap MapView with a location layer and reports city changes and map-centre coordinates
 * to a DistrictLocationListener. setUpMap fetches the map once and registers this object as its
 * location source, which lets the map call activate and deactivate; activate builds a single-shot
 * location client that returns its results to onLocationChanged. On a successful fix the camera
 * zooms to level 15, a city different from the stored one is reported, the blue dot is updated and
 * the first fix animates the camera; a failure moves the camera to a fixed default point. onResume
 * and onPause forward to the MapView and restart or stop the client.
 */
package pridania.user.model;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;

import pridania.user.utils.Log;
import pridania.user.utils.PermissionUtils;
import pridania.user.utils.http.Network;

/**
 * 封装高德地图
 */
public class MyAMAap implements LocationSource,
        AMapLocationListener, AMap.OnMapClickListener,
        AMap.OnCameraChangeListener {
    private String TAG = "高德地图";
    private AMap aMap;
    private MapView mapView;

    /**
     * 定位控件
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * 定位控件
     */
    private AMapLocationClient mlocationClient;
    /**
     * 定位参数
     */
    private AMapLocationClientOption mLocationOption;


    private Context context;
    /**
     * Set by deactivate so that mapView.onDestroy runs at most once, even if deactivate is called
     * again.
     */
    boolean deactivate;
    /**
     * 标记是否已经定位成功
     */
    private boolean isLocation;

    private double latitude, longitude;

    private PermissionUtils permissionUtils;
    protected String[] needPermissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * Only stores the references; the map cannot be used until setUpMap is called.
     */
    public MyAMAap(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /**
     * 地图移动完成后的中心点坐标
     */
    private LatLng centerLatLng = null;
    /**
     * 获取的定位坐标
     */
    private LatLng locationLatLng = null;

    /**
     * 当前定位城市
     */
    private String city = "深圳";
    private  Marker centerMarker;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.e(TAG, "定位成功后回调函数" + (aMapLocation != null) + "\t" + (mListener != null));

        // mListener is null before activate and after deactivate, so fixes that arrive then are
        // ignored.
        if (aMapLocation != null && mListener != null) {
            switch (aMapLocation.getErrorCode()){
                case AMapLocation.LOCATION_SUCCESS:
                    /**
                     * 地图缩放至街道级别
                     */
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    String dis = aMapLocation.getCity();
                    // city starts as 深圳, so a first fix there reports nothing. A fix in another
                    // city replaces city and calls districtChange once, and it is not called again
                    // until the city changes.
                    if(!city.equals(dis)){
                        city = dis;
                        districtListener.districtChange(city);
                    }
                    locationLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    Log.e(TAG, "定位成功1\t"+locationLatLng+"\t"+city);
                    Log.d(TAG, "定位信息="+new Gson().toJson(aMapLocation));
                    // The camera animates only on the first success. After that isLocation stays
                    // true, and later fixes only update locationLatLng.
                    if (!isLocation) {
                        animateCamear();
                    }
                    break;
                case 12:
                    //请求定位权限，之后继续按定位失败处理
                    getLocationPermissions();
                default:
                    //定位失败时移到默认位置
                    LatLng shenzhen = new LatLng(22.536518, 114.117238);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(shenzhen));
                    // An earlier successful fix is kept, because the fallback point is stored only
                    // when no location has been recorded yet. The camera still moves to the
                    // fallback.
                    if (locationLatLng == null) {
                        locationLatLng = shenzhen;
                    }
                    Log.e(TAG, "定位成功2");
                    String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                    Log.e(TAG, errText);
            }
        }
    }

    /**
     * 请求定位权限
     */
    private boolean getLocationPermissions() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionUtils(context);
        }
        return permissionUtils.getLocationPermissions();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        Log.e(TAG, "激活定位1");
        mListener = listener;
        // The client is created only on the first activate; later calls only swap in the new
        // listener and do not restart locating.
        if (mlocationClient == null) {
            Log.e(TAG, "激活定位2");
            mlocationClient = new AMapLocationClient(context);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(15000);


            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // With the single-shot option this gives one fix; later fixes come from onResume
            // calling startLocation again.
            mlocationClient.startLocation();
        }
    }

    /**
     * 地图恢复显示时，有网络则重新开始定位
     */

    public void onResume() {
        mapView.onResume();
        if (mlocationClient != null) {
            // Locating restarts only when a client exists, which is after activate and before
            // deactivate, and the network is connected.
            if (Network.isNetConnected(context)) {
                mlocationClient.startLocation();
                Log.w(TAG, "onResume");
            }
        }
    }

    /**
     * 地图暂停显示时，停止定位
     */
    public void onPause() {
        mapView.onPause();
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            Log.w(TAG, "onPause");

        }

    }

    @Override
    public void deactivate() {
        Log.e(TAG, "停止定位");
        if (!deactivate) {
            mapView.onDestroy();
        }
        deactivate = true;
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 设置一些amap的属性
     */
    public void setUpMap() {
        // The guard makes repeated calls keep the first map and skip registering the listeners
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            // Registering as the location source before setMyLocationEnabled(true) lets the map
            // call activate.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setCompassEnabled(true);
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);

            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            //给地图添加拖动监听回调
            aMap.setOnCameraChangeListener(this);

            //设置自己定位的样式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(15000);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);

            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));//进来首先地图缩放到街道级别
            aMap.setMapType(AMap.MAP_TYPE_NORMAL); // 矢量地图模式

        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.e(TAG, "选中经纬度：" + latLng.longitude + "，" + latLng.latitude);
    }

    public void animateCamear() {
        // onResume also resumes the MapView and restarts the client when online, so each call here
        // sends another location request before the camera animates.
        if (locationLatLng != null) {
            onResume();
                                        /*地图定位*/
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 15));
        } else {
            // Without a fix the camera does not move and only the fallback coordinate is stored.
            // isLocation is still set, so onLocationChanged will not animate on a later success.
            locationLatLng = new LatLng(22.536518, 114.117238);
        }
        isLocation = true;
    }

    private DistrictLocationListener districtListener;

    /**
     * Must be set before any fix or finished camera move, because onLocationChanged and
     * onCameraChangeFinish call districtListener without a null check.
     */
    public void setDistrictLocationListener(DistrictLocationListener listener) {
        this.districtListener = listener;
    }

    /**
     * districtChange receives the new city name; locationLatLng receives the latitude and then the
     * longitude of the map centre after a camera move.
     */
    public interface DistrictLocationListener {
        void districtChange(String dis);

        void locationLatLng(double lat, double lng);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        centerLatLng = cameraPosition.target;
        // Centres flagged as abroad are not reported, though centerLatLng is still updated.
        if (!cameraPosition.isAbroad) {
            districtListener.locationLatLng(centerLatLng.latitude, centerLatLng.longitude);
        }
    }


}
