/*
 * Builds one list of the user's photos, tweets and check-ins, sorted newest first, and opens a
 * coupon detail dialog when a tapped row carries a kupon linked to a brand kupon. onCreate calls
 * getActions, which loads each kind from the store database through getPhotos, getTweets and
 * getCheckins. Each of those attaches the row's kupon and, through syntisizeKupon, that kupon's
 * brand kupon and brand. The adapter holds these same objects, so onListItemClick sees exactly the
 * links that were set at load time.
 */
package com.renrira.isfmobil;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.ISFAction;
import model.ISFBrand;
import model.ISFBrandKupon;
import model.ISFCheckin;
import model.ISFKupon;
import model.ISFPhoto;
import model.ISFPoint;
import model.ISFTweet;

public class AllActionsActivity extends ListActivity {
	
	private static final String TAG = "AllActionsActivity";

	AllActionsListAdapter allActionsListAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_actions_activity);

        // Every database read and link lookup finishes inside onCreate, so the full list is built
        // before the adapter draws its first row.
        ArrayList<ISFAction> actions = this.getActions();
    	ListView listView = getListView();
        allActionsListAdapter = new AllActionsListAdapter(this, R.layout.action_cell, actions);
        listView.setAdapter(allActionsListAdapter);
        
    }
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "position:" + position);
		Object item = allActionsListAdapter.getItem(position);
		ISFBrandKupon brandKupon = null;
		// Classes are compared exactly rather than with instanceof, so a subclass of these types
		// matches no branch and a tap on it opens nothing.
		if (item.getClass() == ISFPhoto.class) {
			ISFPhoto photo = (ISFPhoto)item;
			if (photo.getKupon() != null) {
				brandKupon = photo.getKupon().getBrandKupon();
			}
		}
		else if (item.getClass() == ISFTweet.class) {
			ISFTweet tweet = (ISFTweet)item;
			if (tweet.getKupon() != null) {
				brandKupon = tweet.getKupon().getBrandKupon();
			}
		}
		else if (item.getClass() == ISFCheckin.class) {
			ISFCheckin checkin = (ISFCheckin)item;
			if (checkin.getKupon() != null) {
				brandKupon = checkin.getKupon().getBrandKupon();
			}
		}
		// A tap does nothing when the row has no kupon or when its kupon has no brand kupon.
		if (brandKupon != null) {
	        KuponDetailDialog kuponDetailDialog = new KuponDetailDialog(this, brandKupon, false);
	        kuponDetailDialog.show();
		}
	}
	
    public void closeButton_onClick(View view) {
    	finish();
    }
    
    private ArrayList<ISFPhoto> getPhotos() {
    	ArrayList<ISFPhoto> photos = ISFApplication.getStoreDatabase().getPhotoTable().getAll();
    	for (ISFPhoto photo:photos) {
    		// Each photo costs one kupon query. A null result is stored on the photo as null, and
    		// syntisizeKupon skips it.
    		ISFKupon kupon = ISFApplication.getStoreDatabase().getKuponTable().getByPhotoId(photo.getId());
    		photo.setKupon(kupon);
    		syntisizeKupon(kupon);
    	}
		return photos;
    	
    }
 
    private ArrayList<ISFTweet> getTweets() {
    	ArrayList<ISFTweet> tweets = ISFApplication.getStoreDatabase().getTweetTable().getAll();
    	for (ISFTweet tweet:tweets) {
    		ISFKupon kupon = ISFApplication.getStoreDatabase().getKuponTable().getByTweetId(tweet.getId());
    		tweet.setKupon(kupon);
    		syntisizeKupon(kupon);
    	}
		return tweets;
    }
    
    private ArrayList<ISFCheckin> getCheckins() {
    	ArrayList<ISFCheckin> checkins = ISFApplication.getStoreDatabase().getCheckinTable().getAll();
    	for (ISFCheckin checkin:checkins) {
    		ISFKupon kupon = ISFApplication.getStoreDatabase().getKuponTable().getByCheckinId(checkin.getId());
    		checkin.setKupon(kupon);
    		syntisizeKupon(kupon);
    		// "0" means no linked point, so only other ids are looked up; for "0" the point stays
    		// unset.
    		if (!checkin.getPointId().equals("0")) {
	    		ISFPoint point = ISFApplication.getStoreDatabase().getPointTable().get(checkin.getPointId());
	    		checkin.setPoint(point);
    		}
    	}
		return checkins;
    }
    
    /**
     * Fills the links below a kupon in place, so the photo, tweet or check-in holding that kupon
     * sees them. A brand kupon id of "0" skips both lookups. A missing brand kupon, or a brand id
     * of "0", leaves the brand unset.
     */
    private void syntisizeKupon(ISFKupon kupon) {
    	if ((kupon!=null) && (!kupon.getBrandKuponId().equals("0"))) {
    		ISFBrandKupon brandKupon = ISFApplication.getStoreDatabase().getBrandKuponTable().get(kupon.getBrandKuponId());
    		kupon.setBrandKupon(brandKupon);
    		if ((brandKupon!=null) && (!brandKupon.getBrandId().equals("0"))) {
    			ISFBrand brand = ISFApplication.getStoreDatabase().getBrandTable().get(brandKupon.getBrandId());
    			brandKupon.setBrand(brand);
    		}
    	}
    }
    
    private ArrayList<ISFAction> getActions() {
    	List<ISFPhoto> photos = getPhotos();
    	List<ISFTweet> tweets = getTweets();
    	List<ISFCheckin> checkins = getCheckins();
    	ArrayList<ISFAction> actions = new ArrayList<ISFAction>();
    	actions.addAll(photos);
    	actions.addAll(tweets);
    	actions.addAll(checkins);

    	// newest first
    	Collections.sort(actions, new Comparator<ISFAction>() {
    	    @Override
    	    public int compare(ISFAction a1, ISFAction a2) {
    	    	// Sorts by descending getDate. For dates 5 and 9, compare(5, 9) returns 1, so 9
    	    	// comes first. Equal dates return 0, and because Collections.sort is stable, ties
    	    	// keep photos before tweets before check-ins.
    	    	return (a1.getDate() < a2.getDate() ? 1 : (a1.getDate() > a2.getDate() ? -1 : 0)); 
    	    }
    	});
    	
    	return actions;
    }

    
    
}
