// Stand-in for the AMap location SDK: receives the AMapLocation results of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
