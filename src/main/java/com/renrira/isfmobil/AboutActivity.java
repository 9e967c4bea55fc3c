/*
 * Screen whose only work is setting its content view in onCreate; it reads nothing from its intent
 * or saved state and keeps no fields.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the about layout; it has no behavior of its own.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
	}

}
