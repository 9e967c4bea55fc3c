/*
 * Each tab gets an ImageButton with a drawable background as its indicator and an intent naming
 * its content activity. After the tabs are added, every tab view in the widget is set to wrap its
 * content with a 10-pixel right margin. The image sizes, not equal shares of the width, then
 * decide the tab sizes. The default locale's display language is only logged.
 */
package com.renrira.isfmobil;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Locale;

/**
 * Tab host with About, Events and Traveller card tabs, each backed by its own activity.
 */
public class ISFActivity extends TabActivity {
    private static final String TAG = "ISFActivity";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isf_activity);

        // The layout must use the framework tabhost id that TabActivity expects.
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        ImageButton aboutImage = new ImageButton(this);
        aboutImage.setBackgroundResource(R.drawable.isf_about_button);
        TabHost.TabSpec aboutTab = tabHost.newTabSpec("aboutTab");
        aboutTab.setIndicator(aboutImage);
        // Each tab's content comes from an intent, so the three activities run inside this one.
        aboutTab.setContent(new Intent(this, AboutActivity.class));

        ImageButton eventsImage = new ImageButton(this);
        eventsImage.setBackgroundResource(R.drawable.isf_events_button);
        TabHost.TabSpec eventsTab = tabHost.newTabSpec("eventsTab");
        eventsTab.setIndicator(eventsImage);
        eventsTab.setContent(new Intent(this, EventsActivity.class));

        ImageButton travellerCardImage = new ImageButton(this);
        travellerCardImage.setBackgroundResource(R.drawable.isf_traveler_card_button);
        TabHost.TabSpec travellerCardTab = tabHost.newTabSpec("travellerCardTab");
        travellerCardTab.setIndicator(travellerCardImage);
        travellerCardTab.setContent(new Intent(this, TravellerCardActivity.class));

        // Tabs appear in the order they are added: About first, then Events, then Traveller card.
        tabHost.addTab(aboutTab);
        tabHost.addTab(eventsTab);
        tabHost.addTab(travellerCardTab);
        
        // Logged only; the language does not affect the tabs.
        String language = Locale.getDefault().getDisplayLanguage();
        Log.d(TAG, "language:" + language);

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The widget's children are the indicator views created by addTab, so this loop must run
        // after the tabs are added.
        int tabChildrenCount = tabWidget.getChildCount();
        for (int i = 0; i < tabChildrenCount; i++) {
            View currentView = tabWidget.getChildAt(i);
            // Assumes the tab widget gives its children LinearLayout params; the cast fails
            // otherwise.
            LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView.getLayoutParams();
            currentLayout.setMargins(0, 0, 10, 0);
            currentLayout.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            currentLayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // The changed params take effect through requestLayout on each child and then on the
            // widget.
            currentView.requestLayout();
        }
        tabWidget.requestLayout();
    }
}
