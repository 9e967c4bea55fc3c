// Stand-in for the Google Maps SDK (a renderer and device service that is not rebuilt here).
package com.google.android.gms.maps.model;

/**
 * What a marker shows; the placeholder map keeps its position and title.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * The snippet is ignored here, while the SDK stores it.
     */
    public MarkerOptions snippet(String snippet) {
        return this;
    }

    /**
     * The icon is ignored too.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    @Override
    public String toString() {
        return title + " (" + position + ")";
    }
}
