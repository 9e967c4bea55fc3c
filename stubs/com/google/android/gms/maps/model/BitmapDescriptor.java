// Stand-in for the Google Maps SDK (a renderer and device service that is not rebuilt here).
package com.google.android.gms.maps.model;

/**
 * A marker icon, named by the drawable resource it comes from.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
