/*
 * Displays the traveller-card layout and adds no behaviour beyond inflating it.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.os.Bundle;

public class TravellerCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.traveller_card_activity);
	}

	
}
