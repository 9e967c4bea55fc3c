/*
 * Wires two buttons to one FoursquareHelper. One button starts a login and the other starts a
 * check-in with a fixed id string. Both listeners only log what they receive.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import helper.FoursquareHelper;

public class FoursquareActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FoursquareActivity";
    
    private FoursquareHelper foursquareHelper;
    private Button loginButton;
    private Button checkinButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foursquare_activity);

        // Built with this activity and kept for the activity's life, so login and check-in go
        // through the same helper.
        foursquareHelper = new FoursquareHelper(this);

        loginButton = (Button) findViewById(R.id.login_button);
        checkinButton = (Button) findViewById(R.id.checkin_button);

        loginButton.setOnClickListener(this);
        checkinButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.login_button:
                login();
                break;
            case R.id.checkin_button:
                checkin();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    private void login() {
        Log.i(TAG, "login");

        FoursquareHelper.LoginListener loginListener = new FoursquareHelper.LoginListener() {
            public void onComplete() {
                Log.d(TAG, "login:onComplete");
            }

            public void onError() {
            }
        };

        // Completion is only logged, and nothing on this screen changes on success or error.
        foursquareHelper.login(loginListener);
    }

    public void checkin() {
        Log.i(TAG, "checkin");

        FoursquareHelper.CheckinListener checkinListener = new FoursquareHelper.CheckinListener() {
            public void onComplete(Boolean response) {
                Log.d(TAG, "onCheckin:" + response);
            }

            public void onError() {
            }
        };

        // The id handed to the helper is hard-coded, so every check-in uses the same one. The
        // listener logs the Boolean response.
        foursquareHelper.checkin("4b780e35f964a520c0b32ee3", checkinListener);
    }

}
