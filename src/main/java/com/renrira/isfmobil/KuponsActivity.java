/*
 * Shows every stored kupon in a list, newest first. getKupons reads all kupons from the store
 * database and attaches each one's linked records: the brand kupon and its brand, the photo, the
 * tweet, and the checkin and its point. The photo, tweet and checkin also get a link back to their
 * kupon. onCreate hands the result to a KuponListAdapter. Tapping a row opens a KuponDetailDialog
 * for that kupon's brand kupon, and closeButton_onClick finishes the activity.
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

import model.ISFBrand;
import model.ISFBrandKupon;
import model.ISFCheckin;
import model.ISFKupon;
import model.ISFPhoto;
import model.ISFPoint;
import model.ISFTweet;

public class KuponsActivity extends ListActivity 
{

	private static final String TAG = "KuponsActivity";
	private KuponListAdapter kuponListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kupons_activity);
        
        
        // All database reads happen here, on the UI thread, before the adapter exists; nothing in
        // this activity reloads the list afterwards.
        List<ISFKupon> allKupons = getKupons();
        ListView listView = getListView();
        kuponListAdapter = new KuponListAdapter(this, R.layout.action_cell, allKupons);
        listView.setAdapter(kuponListAdapter);
    }

    public void closeButton_onClick(View view)
    {
    	finish();
    }
    
    /**
     * An id equal to "0" means there is no linked record, so that lookup is skipped and the field
     * is left as loaded. Ids are compared with equals on the getter's result, so stored ids must
     * be non-null strings.
     */
    private ArrayList<ISFKupon> getKupons()
    {
    	ArrayList<ISFKupon> kupons = ISFApplication.getStoreDatabase().getKuponTable().getAll();
    	
    	for (ISFKupon kupon : kupons)
    	{
        	if (!kupon.getBrandKuponId().equals("0"))
        	{
        		//load the brandKupon
        		ISFBrandKupon brandKupon = ISFApplication.getStoreDatabase().getBrandKuponTable().get(kupon.getBrandKuponId());
        		kupon.setBrandKupon(brandKupon);
        		
        		//load the brand
        		if (brandKupon != null && !brandKupon.getBrandId().equals("0"))
        		{
        			// The brand is looked up only when the brand kupon was found, because its
        			// brand id is read from that object.
        			ISFBrand brand = ISFApplication.getStoreDatabase().getBrandTable().get(brandKupon.getBrandId());
        			brandKupon.setBrand(brand);
        		}
        	}
        	
        	if (!kupon.getPhotoId().equals("0"))
        	{
        		//load the photo
        		ISFPhoto photo = ISFApplication.getStoreDatabase().getPhotoTable().get(kupon.getPhotoId());
        		kupon.setPhoto(photo);
        		// Links the photo back to its kupon, so each side can reach the other. A photo
        		// that is not stored stays null, like a missing brand kupon.
        		if (photo != null)
        		{
        			photo.setKupon(kupon);
        		}
        		
        	}
        	
        	if (!kupon.getTweetId().equals("0"))
        	{
        		//load the tweet
        		ISFTweet tweet = ISFApplication.getStoreDatabase().getTweetTable().get(kupon.getTweetId());
        		kupon.setTweet(tweet);
        		// Same back link as for the photo: a tweet that isn't stored stays null.
        		if (tweet != null)
        		{
        			tweet.setKupon(kupon);
        		}
        		
        	}
        	
        	if (!kupon.getCheckinId().equals("0"))
        	{
        		//load the checkin
        		ISFCheckin checkin = ISFApplication.getStoreDatabase().getCheckinTable().get(kupon.getCheckinId());
        		kupon.setCheckin(checkin);
        		if (checkin != null)
        		{
        			checkin.setKupon(kupon);
        		}
        		
        		// The point id is read from the checkin, so the lookup needs a found checkin.
        		if (checkin != null && !checkin.getPointId().equals("0"))
            	{
            		//load the point
            		ISFPoint point = ISFApplication.getStoreDatabase().getPointTable().get(checkin.getPointId());
            		checkin.setPoint(point);
            	}
        	}
    	}
    	
    	//newest first
    	Collections.sort(kupons, new Comparator<ISFKupon>() {
			// Sorts by descending createdAt. If one was created at 100 and other at 200, this
			// returns 1, so the kupon at 200 comes first. Equal times return 0, and because
			// Collections.sort is stable those kupons keep their stored order.
			public int compare(ISFKupon one, ISFKupon other) 
			{
				if (one.getCreatedAt() < other.getCreatedAt())
				{
					return 1;
				}
				return (one.getCreatedAt() > other.getCreatedAt()) ? -1 : 0;
			}
	    });
    	
    	
    	return kupons;
    	
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.d(TAG,"position:" + position);
		
		// position indexes the adapter's list, which is the sorted list from getKupons.
		ISFKupon kupon = kuponListAdapter.getItem(position);
		
		ISFBrandKupon brandKupon = kupon.getBrandKupon();
		
		// A kupon with no brand kupon (id "0" or not found in the table) ignores taps.
		if (brandKupon != null)
		{
		
			KuponDetailDialog kuponDetailDialog = new KuponDetailDialog(this, brandKupon, false);
		    kuponDetailDialog.show();
		}
	}

}
