// Stand-in for the AMap maps SDK (a renderer, not rebuilt): the camera of an AMap (centre and zoom).
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;
    /**
     * True when target lies outside mainland China; here a rough bounding box
     * (latitude 3.86..53.55, longitude 73.66..135.05) instead of the SDK's border data.
     */
    public final boolean isAbroad;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.isAbroad = !(target.latitude >= 3.86 && target.latitude <= 53.55
                && target.longitude >= 73.66 && target.longitude <= 135.05);
    }
}
