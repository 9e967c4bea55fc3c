// Stand-in for the Google Maps SDK (a renderer and device service that is not rebuilt here).
package com.google.android.gms.maps.model;

/**
 * A marker icon; the placeholder map draws none.
 */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
