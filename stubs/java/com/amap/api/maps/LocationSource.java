// Stand-in for the AMap maps SDK (a renderer, not rebuilt): the source of the my-location layer, which AMap activates.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
