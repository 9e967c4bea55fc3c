/*
 * Shows a title-less dialog on a transparent background, with a close button and a button that
 * leads to picking a brand kupon. The three ids given at construction pass unchanged, as extras,
 * to BrandKuponsActivity. That activity is started for a result on the owning activity, so the
 * owning activity, not the dialog, receives the chosen brand kupon id.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class AwardDialog extends Dialog implements android.view.View.OnClickListener {

	private Activity activity;
	private String photoId;
	private String tweetId;
	private String checkinId;

	
    public AwardDialog(Activity activity, String photoId, String tweetId, String checkinId) {
        super(activity);
        this.activity = activity;
        this.photoId = photoId;
        this.tweetId = tweetId;
        this.checkinId = checkinId;
        // requestWindowFeature has to run before setContentView, because the window refuses
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.award_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        ImageButton showKuponButton = (ImageButton) findViewById(R.id.show_kupon_button);
        showKuponButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.close_button:
	            dismiss();
	            break;
	        case R.id.show_kupon_button:
	        	showKupons();
	        	break;
	        default:
	            break;
        }
    }
    
    private void showKupons() {
    	// The dialog is dismissed before the picker starts, so it is already gone when the picker
    	// returns.
    	this.dismiss();
    	Intent intent = new Intent(activity, BrandKuponsActivity.class);
        intent.putExtra("photoId", photoId);
        intent.putExtra("tweetId", tweetId);
        intent.putExtra("checkinId", checkinId);
    	// The caller's onActivityResult reads "brandKuponId" from the result.
    	activity.startActivityForResult(intent, ShopingFunActivity.ACTION_BRAND_KUPON_PICKER);
    }

}
