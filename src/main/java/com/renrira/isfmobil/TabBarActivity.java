/*
 * Builds the app's root tab host, with image-button indicators and one launched activity per tab.
 * It registers with ISFApplication a listener that makes the all-actions and kupon header buttons
 * visible. The listener runs immediately when the current user is already valid; otherwise the
 * buttons stay as the layout sets them until the listener is invoked through ISFApplication. The
 * two onClick methods open the all-actions and lottery screens.
 */
package com.renrira.isfmobil;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.renrira.isfmobil.ISFApplication.HeaderButtonsShowListener;

/**
 * Root screen with three tabs, each hosting its own activity, plus header buttons shown across all
 * tabs.
 */
public class TabBarActivity extends TabActivity {
    // Debugging
    private static final String TAG = "TabBarActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_bar_activity);
        Log.i(TAG, "Arrived at onCreate:" + getIntent());

        TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
        
        ImageButton isfTabImage = new ImageButton(this);
        isfTabImage.setBackgroundResource(R.drawable.isf_tab_button);
        TabSpec isfTab = tabHost.newTabSpec("isfTab");
        isfTab.setIndicator(isfTabImage);
        isfTab.setContent(new Intent(this, ISFActivity.class));
        
        ImageButton mapTabImage = new ImageButton(this);
        mapTabImage.setBackgroundResource(R.drawable.map_tab_button);
        TabSpec mapTab = tabHost.newTabSpec("mapTab");
        mapTab.setIndicator(mapTabImage);
        mapTab.setContent(new Intent(this, MapActivity.class));
        
        ImageButton shoppingFunTabImage = new ImageButton(this);
        shoppingFunTabImage.setBackgroundResource(R.drawable.shoppingfun_tab_button);
        TabSpec shoppingFunTab = tabHost.newTabSpec("shoppingFunTab");
        shoppingFunTab.setIndicator(shoppingFunTabImage);
        shoppingFunTab.setContent(new Intent(this, ShopingFunActivity.class));
        
        // Tabs are added in this order, so the ISF tab is index 0 and is the one shown first.
        tabHost.addTab(isfTab);
        tabHost.addTab(mapTab);
        tabHost.addTab(shoppingFunTab);
        
		HeaderButtonsShowListener headerButtonsShowListener = new HeaderButtonsShowListener() {
			@Override
			public void show() {
				// The buttons are looked up on every call rather than captured, using this
				// activity's content view.
				ImageButton allActionsButton = (ImageButton)findViewById(R.id.all_actions_button);
				ImageButton headerKuponButton = (ImageButton)findViewById(R.id.header_kupon_button);
				allActionsButton.setVisibility(View.VISIBLE);
				headerKuponButton.setVisibility(View.VISIBLE);
			}
		};
		ISFApplication.setHeaderButtonsShowListener(headerButtonsShowListener);
		
		// A user who is not yet valid gets the header buttons only when another screen triggers
		// the registered listener.
		boolean isValidUser = ISFApplication.getStoreDatabase().getUserTable().getCurrentUser().isValidUser();
		if (isValidUser) {
			headerButtonsShowListener.show();
		}
	}
	
	/**
	 * The public void (View) signature fits Android's android:onClick convention; the view
	 * argument is unused.
	 */
	public void allActionsButton_onClick(View v) {
		Intent intent = new Intent(this, AllActionsActivity.class);
		startActivity(intent);
	}

	/**
	 * Same convention as above; it only launches the lottery screen.
	 */
	public void lotteryButton_onClick(View v) {
		Intent intent = new Intent(this, LotteryActivity.class);
		startActivity(intent);
	}

	
}
