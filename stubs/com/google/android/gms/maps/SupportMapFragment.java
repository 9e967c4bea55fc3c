// Stand-in for the Google Maps SDK (a renderer and device service that is not rebuilt here).
// Its view is a plain placeholder that lists what the app put on the map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(200, 230, 200));
        placeholder.setTextColor(Color.BLACK);
        map.setPlaceholder(placeholder);
        return placeholder;
    }

    /**
     * Never null here, even before onCreateView; the SDK gives null until the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
