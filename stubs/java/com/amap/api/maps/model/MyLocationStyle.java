// Stand-in for the AMap maps SDK (a renderer, not rebuilt): the look of the my-location layer; values are only stored.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval = 1000;
    private boolean showMyLocation = true;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean showMyLocation) {
        this.showMyLocation = showMyLocation;
        return this;
    }
}
