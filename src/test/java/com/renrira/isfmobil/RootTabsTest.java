/*
 * Covers the root tab bar, its nested ISF tabs, the events list with pull-to-refresh and the map
 * placeholder. AppRun.openTab opens a tab of a given host activity and returns the activity shown
 * in it, so tabs are reached by index down the tree. setUp starts the servers only; each test
 * decides whether to fill the store or sign a user in first.
 */
package com.renrira.isfmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RootTabsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServers();
    }

    @Test
    public void rootShowsThreeTabsWithAboutEventsAndMap() throws Exception {
        // The store is filled before the tab bar is built, so the events tab shows one stored
        // event and not a server refresh.
        AppRun.fillStore();
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        TabHost tabHost = (TabHost) tabBar.findViewById(android.R.id.tabhost);
        assertEquals(0, tabHost.getCurrentTab());
        // The tab spec tagged shoppingFunTab must exist on the root host.
        assertNotNull(shadowOf(tabHost).getSpecByTag("shoppingFunTab"));
        // no user yet: the header buttons stay hidden
        assertEquals(View.GONE, tabBar.findViewById(R.id.all_actions_button).getVisibility());

        // Tab 0 of the root is ISFActivity, whose own tabs are about at 0, events at 1 and
        // traveller card at 2.
        ISFActivity isf = AppRun.openTab(tabBar, 0);
        assertEquals(0, ((TabHost) isf.findViewById(android.R.id.tabhost)).getCurrentTab());
        AboutActivity about = AppRun.openTab(isf, 0);
        assertTrue(AppRun.find(about.getWindow().getDecorView(), TextView.class).getText().toString().contains("Shopping Fest"));
        TravellerCardActivity travellerCard = AppRun.openTab(isf, 2);
        assertTrue(AppRun.find(travellerCard.getWindow().getDecorView(), TextView.class).getText().toString().startsWith("Traveller card"));

        EventsActivity events = AppRun.openTab(isf, 1);
        ListView list = events.getListView();
        // Header views are taken off the adapter count, so exactly one event row is shown.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Opening Concert", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Istiklal Avenue - Beyoglu", ((TextView) row.findViewById(R.id.infoTextView)).getText().toString());
        assertEquals("14-06-2013", ((TextView) row.findViewById(R.id.dateStartTextView)).getText().toString());
        assertEquals("16-06-2013", ((TextView) row.findViewById(R.id.dateEndTextView)).getText().toString());

        MapActivity map = AppRun.openTab(tabBar, 1);
        View placeholder = map.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView();
        // The map fragment's view holds a TextView that starts with "Map".
        assertTrue(AppRun.find(placeholder, TextView.class).getText().toString().startsWith("Map"));
    }

    @Test
    public void signedInUserGetsHeaderButtonsAtStart() {
        // A user stored before the tab bar starts must make both header buttons visible at once.
        AppRun.signIn("7", 1);
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        assertEquals(View.VISIBLE, tabBar.findViewById(R.id.all_actions_button).getVisibility());
        assertEquals(View.VISIBLE, tabBar.findViewById(R.id.header_kupon_button).getVisibility());
    }

    @Test
    public void pullOnEventsRefreshesFromServerAndHidesSign() throws Exception {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        final ListView list = events.getListView();
        final TextView sign = (TextView) list.findViewById(R.id.ptr_id_text);
        assertEquals(View.GONE, sign.getVisibility());
        // A 400 pull shows the refresh sign; it turns hidden again once the refresh ends, leaving
        // three event rows.
        AppRun.pull(list, 400);
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("Refreshing…", sign.getText().toString());
        AppRun.waitFor(() -> sign.getVisibility() == View.GONE);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView list = events.getListView();
        // A 20 pull does not refresh: the sign stays hidden and the user's last timestamp stays
        // "0".
        AppRun.pull(list, 20);
        assertEquals(View.GONE, list.findViewById(R.id.ptr_id_text).getVisibility());
        assertEquals("0", ISFApplication.getStoreDatabase().getUserTable().getCurrentUser().getLastTimeStamp());
    }
}
