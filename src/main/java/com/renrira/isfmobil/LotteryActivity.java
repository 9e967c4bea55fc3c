/*
 * Builds a two-tab screen. Each tab's indicator is an ImageButton with a drawable background, and
 * each tab's content is an activity started by an Intent. After both tabs are added, every
 * indicator gets a 10-pixel right margin. closeButton_onClick finishes the activity.
 */
package com.renrira.isfmobil;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Tab host with a Kupons tab, which hosts KuponsActivity, and a Terms tab, which hosts TermsActivity.
 */
public class LotteryActivity extends TabActivity 
{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_activity);
        
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        
        
        // Using a button as the indicator makes the drawable the whole visible tab graphic, with
        // no text label.
        ImageButton kuponButton = new ImageButton(this);
        kuponButton.setBackgroundResource(R.drawable.lottery_kupon_button);
        
        TabHost.TabSpec kuponTab = tabHost.newTabSpec("kuponTab");
        kuponTab.setIndicator(kuponButton);
        kuponTab.setContent(new Intent(this, KuponsActivity.class));
        tabHost.addTab(kuponTab);
        
        ImageButton termsButton = new ImageButton(this);
        termsButton.setBackgroundResource(R.drawable.lottery_terms_button);
        
        TabHost.TabSpec termsTab = tabHost.newTabSpec("termsTab");
        termsTab.setIndicator(termsButton);
        termsTab.setContent(new Intent(this, TermsActivity.class));
        tabHost.addTab(termsTab);
        
        
        // This loop must run after both addTab calls so that it reaches both indicators. The cast
        // works because TabWidget is a LinearLayout, and setMargins takes left, top, right and
        // bottom in pixels.
        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        int tabChildrenCount = tabWidget.getChildCount();
              for (int i = 0; i < tabChildrenCount; i++) {
                  View currentView = tabWidget.getChildAt(i);
                  ((LinearLayout.LayoutParams) currentView.getLayoutParams())
                        .setMargins(0, 0, 10, 0);
              }
              // Triggers a new layout pass so the changed margins take effect.
              tabWidget.requestLayout();
    }

	public void closeButton_onClick(View view)
    {
    	finish();
    }
	
}
