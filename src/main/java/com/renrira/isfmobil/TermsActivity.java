/*
 * Shows the terms layout and lets its text view scroll its own content by touch through
 * ScrollingMovementMethod.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class TermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);
        
        TextView textView = (TextView)findViewById(R.id.textView);
        textView.setMovementMethod(new ScrollingMovementMethod());
	}

	
}
