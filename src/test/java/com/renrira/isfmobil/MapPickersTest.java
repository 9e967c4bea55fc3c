/*
 * Checks the map screen's pickers: a menu activity, then a point or district picker, each result
 * handed back to MapActivity by hand through receiveResult. Asserts read the first TextView inside
 * the map fragment's view, which lists camera position, zoom and markers, so expected strings must
 * match that text exactly. setUp starts the servers, fills the store and builds a fresh
 * MapActivity for every test.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapPickersTest {
    private MapActivity map;

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
        AppRun.fillStore();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    private String mapText() {
        // Returns the first TextView found under the map fragment's view; every map assert
        // compares against this text.
        return AppRun.find(map.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView(), TextView.class).getText().toString();
    }

    /**
     * Opens the menu, presses one of its buttons and hands its result back to the map; returns the
     * activity that the map starts next, if any.
     */
    private Intent choose(int buttonId) {
        // The menu button must start ChoosePointActivity, which is built from that same intent so
        // its result matches what the map asked for.
        map.findViewById(R.id.map_menu_button).performClick();
        Intent menuIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(ChoosePointActivity.class.getName(), menuIntent.getComponent().getClassName());
        ChoosePointActivity menu = Robolectric.buildActivity(ChoosePointActivity.class, menuIntent).setup().get();
        menu.findViewById(buttonId).performClick();
        // Every menu button, cancel included, must finish the menu.
        assertTrue(menu.isFinishing());
        shadowOf(map).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // Returns null when the map starts nothing after the menu's result, which the closest and
        // cancel tests rely on.
        return shadowOf(map).getNextStartedActivity();
    }

    private void pick(Activity picker, ListView list, int row) {
        // Row numbers skip the list's header views; with one header, row 1 is clicked at position
        // 2 with id 1.
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pointPickerMovesMapToThatPointOnly() {
        Intent pickerIntent = choose(R.id.choose_point_button);
        PointPickerActivity picker = Robolectric.buildActivity(PointPickerActivity.class, pickerIntent).setup().get();
        // points are listed by name: Bahariye Street, Galata Bazaar, Istiklal Avenue
        pick(picker, picker.getListView(), 1);
        shadowOf(map).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The camera moves to the picked point at zoom 15 and only that one marker remains.
        assertTrue(mapText(), mapText().contains("camera: 41.0256,28.9741 zoom 15.0\nmarkers: 1\n- Galata Bazaar"));
    }

    @Test
    public void closingPointPickerLeavesMap() {
        String before = mapText();
        Intent pickerIntent = choose(R.id.choose_point_button);
        PointPickerActivity picker = Robolectric.buildActivity(PointPickerActivity.class, pickerIntent).setup().get();
        picker.findViewById(R.id.close_button).performClick();
        shadowOf(map).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Closing the picker must leave the map text exactly as it was before the menu opened.
        assertEquals(before, mapText());
    }

    @Test
    public void districtPickerShowsThatDistrictsPoints() {
        Intent pickerIntent = choose(R.id.choose_district_button);
        DistrictPickerActivity picker = Robolectric.buildActivity(DistrictPickerActivity.class, pickerIntent).setup().get();
        pick(picker, picker.getListView(), 0);
        shadowOf(map).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String text = mapText();
        // Only the picked district's two points are shown as markers, and Bahariye, outside it,
        // must be absent.
        assertTrue(text, text.contains("markers: 2\n- Galata Bazaar (41.0256,28.9741)\n- Istiklal Avenue"));
        // centred on the district's point nearest to the district's own position
        assertTrue(text, text.contains("camera: 41.034,28.978"));
        assertFalse(text.contains("Bahariye"));
    }

    @Test
    public void closestShowsAllPointsAroundNearest() {
        // Choosing near points starts no picker; the map handles it itself.
        assertNull(choose(R.id.choose_near_points_button));
        // with no location fix the map keeps Istanbul's centre, nearest to Istiklal Avenue
        assertTrue(mapText(), mapText().contains("camera: 41.034,28.978 zoom 15.0\nmarkers: 3"));
    }

    @Test
    public void cancelReturnsNothing() {
        String before = mapText();
        assertNull(choose(R.id.choose_point_cancel_button));
        assertEquals(before, mapText());
    }

    @Test
    public void leavingMapBeforeLocationFixEndsLocationUpdates() {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        ShadowLocationManager locations = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
        // After setup the activity itself is registered as a location listener; destroying it
        // before any fix must remove it again.
        assertTrue(locations.getLocationUpdateListeners().contains(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(locations.getLocationUpdateListeners().contains(controller.get()));
    }
}
