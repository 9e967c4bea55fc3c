/*
 * Dialog built entirely in its constructor: it drops the title bar, sets the sign-in layout and
 * makes the window background transparent so only the layout's own drawing shows.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Titleless dialog asking for Foursquare sign-in. The caller wires its foursquare_button.
 */
public class FoursquareLoginDialog extends Dialog {

    public FoursquareLoginDialog(Activity activity) {
        super(activity);
        // The title feature must be requested before setContentView, because the framework refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.foursquare_login_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
