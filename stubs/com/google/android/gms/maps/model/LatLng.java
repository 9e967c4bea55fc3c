// Stand-in for the Google Maps SDK (a renderer and device service that is not rebuilt here).
package com.google.android.gms.maps.model;

/**
 * A map position in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * The SDK clamps latitude and wraps longitude; this doesn't.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
