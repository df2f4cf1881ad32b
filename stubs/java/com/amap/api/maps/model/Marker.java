// Stand-in for the AMap maps SDK (a renderer, not rebuilt): a map marker; the app only declares one.
package com.amap.api.maps.model;

public final class Marker {
}
