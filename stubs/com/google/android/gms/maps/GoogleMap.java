// Stand-in for the Google Maps SDK (a renderer and device service that is not rebuilt here).
// It draws no map: it keeps the markers and the camera target, and shows them as text in the
// placeholder view of its SupportMapFragment and in the log.
package com.google.android.gms.maps;

import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;
    private int mapType = MAP_TYPE_NORMAL;
    private TextView placeholder;

    void setPlaceholder(TextView placeholder) {
        this.placeholder = placeholder;
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    /**
     * Returns nothing here, while the SDK's addMarker returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    /**
     * Takes the target at once, with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map (type " + mapType + ")");
        if (camera != null) {
            text.append("\ncamera: ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        text.append("\nmarkers: ").append(markers.size());
        for (MarkerOptions marker : markers) {
            text.append("\n- ").append(marker);
        }
        Log.d(TAG, text.toString());
        if (placeholder != null) {
            placeholder.setText(text);
        }
    }
}
