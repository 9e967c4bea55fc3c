/*
 * Lets the user pick one brand kupon and attach it, as a new kupon, to the photo, tweet or
 * check-in whose ids came in the intent extras. onCreate sets up an empty adapter and a progress
 * spinner, then getBrandKupons fills the list from the store service's JSON answer. A tap sends
 * addKupon with the chosen brand kupon id and the three item ids. Its answer ends the activity
 * with RESULT_OK and a brandKuponId extra, which is "0" when no kupon came back.
 */
package com.renrira.isfmobil;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import model.ISFBrand;
import model.ISFBrandKupon;
import model.ISFKupon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.ISFStoreService;

public class BrandKuponsActivity extends ListActivity implements View.OnClickListener {
	
	private static final String TAG = "BrandKuponsActivity";

	BrandKuponListAdapter brandKuponListAdapter;
	ProgressDialog spinner;
	String photoId;
	String tweetId;
	String checkinId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_kupons_activity);
        
        // The starter is expected to put all three ids. A key that is absent reads as null and is
        // passed on to addKupon as it is.
        Bundle b = getIntent().getExtras();
        photoId = b.getString("photoId");
        tweetId = b.getString("tweetId");
        checkinId = b.getString("checkinId");
        
        ArrayList<ISFBrandKupon> allBrandKupons = new ArrayList<ISFBrandKupon>();
    	ListView listView = getListView();
    	
    	spinner = new ProgressDialog(this);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getResources().getString(R.string.waiting));
        spinner.setCanceledOnTouchOutside(false);
        
        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        brandKuponListAdapter = new BrandKuponListAdapter(this, R.layout.brand_kupon_cell, allBrandKupons);
        listView.setAdapter(brandKuponListAdapter);

        getBrandKupons();
    }
	
	private void getBrandKupons() {
		ISFStoreService.GetBrandKuponsListener getBrandKuponsListener = new ISFStoreService.GetBrandKuponsListener() {
			
			@Override
			public void onComplete(JSONObject data) {
				Log.d(TAG, "getBrandKupons.onComplete");
				try { 
					// A failed request answers null, which leaves the list empty.
					JSONArray brandKupons = (data != null) ? data.getJSONArray("brandKupons") : null;
					if (brandKupons != null) { 
						// Each entry needs id, amount and brandName. A missing key throws
						// JSONException, which stops the loop, keeps the kupons already added, and
						// still reaches the spinner hide below.
						for (int i=0;i<brandKupons.length();i++){ 
							JSONObject brandKuponObject = brandKupons.getJSONObject(i);
							ISFBrandKupon brandKupon = new ISFBrandKupon();
							brandKupon.setId(brandKuponObject.getString("id"));
							brandKupon.setAmount(brandKuponObject.getString("amount"));
							// The brand built here holds only the name taken from the answer.
							ISFBrand brand = new ISFBrand();
							brand.setName(brandKuponObject.getString("brandName"));
							brandKupon.setBrand(brand);
							brandKuponListAdapter.add(brandKupon);
						} 
					} 
				}
				catch (JSONException e) {}
    			// This runs after parsing, whether parsing completed or threw JSONException, so
    			// the spinner closes once the answer arrives.
    			spinner.hide();
    			brandKuponListAdapter.notifyDataSetChanged();
			}
		};
		
		spinner.show();
		ISFApplication.getStoreService().getBrandKupons(getBrandKuponsListener);
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "position:" + position);

		spinner.show();
		ISFStoreService.AddKuponListener addKuponListener = new ISFStoreService.AddKuponListener() {
			@Override
			public void onComplete(ISFKupon kupon) {
				Log.d(TAG, "addKuponListener.onComplete:kupon:" + kupon);
    			spinner.dismiss();

    			// A null kupon still returns RESULT_OK, with "0" as the brand kupon id. This is
    			// the same signal the close button sends.
    			if (kupon!=null) {
	    			Intent data = new Intent();
	    			data.putExtra("brandKuponId", kupon.getBrandKuponId());
	    			setResult(RESULT_OK, data);
    			}
    			else {
	    			Intent data = new Intent();
	    			data.putExtra("brandKuponId", "0");
	    			setResult(RESULT_OK, data);
    			}

    			finish();
			}
		};
		
		ISFBrandKupon brandKupon = brandKuponListAdapter.getItem(position);
		Log.d(TAG, "brandKupon:" + brandKupon);
		ISFApplication.getStoreService().addKupon(brandKupon.getId(), photoId, tweetId, checkinId, addKuponListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.close_button:
	        	// Closing reports "0" with RESULT_OK rather than RESULT_CANCELED, so the caller
	        	// can tell a pick from no pick only by the id.
	        	spinner.dismiss();
    			Intent data = new Intent();
    			data.putExtra("brandKuponId", "0");
    			setResult(RESULT_OK, data);
    			finish();
	            break;
	        default:
	            break;
		}
	}

}
