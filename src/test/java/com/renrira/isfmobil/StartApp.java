/*
 * Starts the server replacement and the app's root TabBarActivity, then opens tabs in turn and
 * passes each chain of activities, root first, to show. show moves each TabActivity's tab
 * indicators into its TabWidget, lets screenshot draw every activity of the chain into the tab
 * content of the one before it, and then lets describe print each decor view. Because screenshot
 * measures and lays out each window to its area, describe later sees the sizes from that layout.
 */
package com.renrira.isfmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import isfserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the manifest's launcher activity under Robolectric with the server
 * replacement on a free loopback port, walks the root tabs as a user would, prints what each screen
 * shows and saves a screenshot of each under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server replacement: " + StubServer.start(new File("stubs/data/store.json")));
        // setup() takes the activity through create, start, resume and visible, so its tabs exist
        // before openTab is called.
        TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        ISFActivity isf = AppRun.openTab(tabBar, 0);
        // The chain order matters: screenshot draws each member inside the tabcontent of the
        // member before it, so the root comes first and the open tab last.
        show("1-isf-about", tabBar, isf, AppRun.openTab(isf, 0));

        EventsActivity events = AppRun.openTab(isf, 1);
        final ListView list = events.getListView();
        System.out.println("\n(pulling the Events list to fetch the store)");
        AppRun.pull(list, 400);
        // Waiting until the ptr_id_text view is GONE keeps the screenshot from catching the list
        // before the pull has ended.
        AppRun.waitFor(() -> list.findViewById(R.id.ptr_id_text).getVisibility() == View.GONE);
        show("2-isf-events", tabBar, isf, events);
        show("3-isf-traveller-card", tabBar, isf, AppRun.openTab(isf, 2));

        MapActivity map = AppRun.openTab(tabBar, 1);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(41.0369);
        location.setLongitude(28.9850);
        System.out.println("\n(the device reports its location: Taksim)");
        // simulateLocation hands the fix to listeners registered on the shadow LocationManager,
        // and idling the main looper runs any work they posted, so the map shows the position
        // before its screenshot.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        show("4-map", tabBar, map);

        show("5-shopping-fun", tabBar, AppRun.openTab(tabBar, 2));
        System.out.println("\nscreenshots: target/screenshots/");
    }

    /**
     * Saves the screenshot of the screen and prints its texts and visible buttons, from the root
     * activity down to the open tab's activity.
     */
    private static void show(String name, Activity... chain) throws Exception {
        System.out.println("\n=== " + name + " ===");
        // The tab bar is in every chain, so from the second call on its TabHost has, unless
        // children were added since, only child 0 left, and moveIndicators just refreshes the
        // selected indicator.
        for (Activity activity : chain) {
            if (activity instanceof TabActivity) {
                moveIndicators((TabHost) activity.findViewById(android.R.id.tabhost));
            }
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 does not change the output; real pixels
            // come from the class's NATIVE graphics mode.
            screenshot(chain).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The texts are gathered after the screenshot, so they reflect the layout screenshot gave
        // each window.
        for (Activity activity : chain) {
            List<String> lines = new ArrayList<String>();
            describe(activity.getWindow().getDecorView(), lines);
            System.out.println("[" + activity.getClass().getSimpleName() + "]");
            for (String line : lines) {
                System.out.println("  " + line);
            }
        }
    }

    private static void describe(View view, List<String> lines) {
        // A hidden view ends the walk for its whole subtree, and getGlobalVisibleRect returns
        // false when no part of the view is on screen, so clipped views are left out too.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof ImageButton) {
            // Tab indicators carry no id, and getResourceEntryName would throw for NO_ID, so those
            // are labelled tab.
            lines.add("[image button " + (view.getId() == View.NO_ID ? "tab" : view.getResources().getResourceEntryName(view.getId()))
                    + (view.isSelected() ? ", selected" : "") + "]");
        } else if (view instanceof Button) {
            // Button is tested before TextView because Button extends TextView; in the other
            // order, buttons would print as plain text.
            lines.add("[button " + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each newline gets two spaces after it, so continuation lines line up under the
            // two-space indent that show adds.
            lines.add(((TextView) view).getText().toString().replace("\n", "\n  "));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), lines);
        }
    }

    /**
     * Draws each activity of the chain into the tab content area of the one before it.
     */
    private static Bitmap screenshot(Activity... chain) {
        View root = chain[0].getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // left and top are the running offset of the current activity's area in the bitmap; width
        // and height are that area's size.
        int left = 0;
        int top = 0;
        int width = root.getWidth();
        int height = root.getHeight();
        for (int i = 0; i < chain.length; i++) {
            View window = chain[i].getWindow().getDecorView();
            // Each window is measured and laid out at exactly its area's size, so an inner
            // activity fills only its parent's tab content.
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, width, height);
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
            // Only members before the last are searched for android.R.id.tabcontent, so each of
            // them must host tabs and the open tab need not.
            if (i + 1 < chain.length) {
                View content = window.findViewById(android.R.id.tabcontent);
                int[] windowLocation = new int[2];
                int[] contentLocation = new int[2];
                window.getLocationInWindow(windowLocation);
                content.getLocationInWindow(contentLocation);
                // Example: for a 480x800 root whose tabcontent sits at (0, 100) and is 480x620,
                // the next activity is drawn at top 100 into 480x620, and a tab host inside it
                // adds its own offset.
                left += contentLocation[0] - windowLocation[0];
                top += contentLocation[1] - windowLocation[1];
                width = content.getWidth();
                height = content.getHeight();
            }
        }
        return bitmap;
    }

    /**
     * Robolectric's TabHost keeps the tab indicators as its own children: they are put in its
     * TabWidget, with the open tab selected, as Android's TabHost does.
     */
    private static void moveIndicators(TabHost tabHost) {
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setStripEnabled(false);
        // Going from the last child down to index 1 and inserting each at position 0 keeps the
        // order: children [c, A, B] give [B], then [A, B]; child 0 stays in the TabHost.
        for (int i = tabHost.getChildCount() - 1; i > 0; i--) {
            View indicator = tabHost.getChildAt(i);
            tabHost.removeViewAt(i);
            tabWidget.addView(indicator, 0);
        }
        // Every indicator's selection is set, so a call after a tab switch marks the new tab.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).setSelected(i == tabHost.getCurrentTab());
        }
    }
}
