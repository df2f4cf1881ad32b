// Stand-in for the AMap maps SDK (a renderer, not rebuilt): a camera change made by CameraUpdateFactory, applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    /** New centre, or null to keep the centre. */
    private final LatLng target;
    /** New zoom, or NaN to keep the zoom. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.target,
                Float.isNaN(zoom) ? camera.zoom : zoom, camera.tilt, camera.bearing);
    }
}
