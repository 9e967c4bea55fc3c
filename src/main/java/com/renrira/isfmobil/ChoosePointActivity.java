/*
 * Returns the tapped view's tag, parsed as an int, as the "result" extra with RESULT_OK; onCancel
 * returns RESULT_CANCELED with an empty intent.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChoosePointActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_point_activity);
    }
    
    public void onClick(View view) {    	
    	// A tag of "3" returns 3. A tag that is not integer text makes parseInt throw
    	// NumberFormatException.
    	int value = Integer.parseInt(view.getTag().toString());
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("result",value);
    	setResult(RESULT_OK,returnIntent);     
    	finish();
    }
    
    public void onCancel(View view) {    	
    	Intent returnIntent = new Intent();
    	setResult(RESULT_CANCELED, returnIntent);        
    	finish();
    }
}
