/*
 * Hosts the shopping-fun tab: a two-page pager, the Twitter, Foursquare and photo-capture helpers
 * that this screen's dialogs and fragments reach through it, and routing of activity results. Back
 * moves the pager one page left before leaving. A camera result opens the share-photo dialog.
 * Point and brand-kupon picker results go to the actions fragment that the pager adapter tracks
 * for page 1. Any other request code is forwarded to the active Facebook session.
 */
package com.renrira.isfmobil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;

import helper.FoursquareHelper;
import helper.PhotoCaptureHelper;
import helper.TwitterHelper;

import model.ISFPoint;

public class ShopingFunActivity extends FragmentActivity {
	private static final String TAG = "ShopingFunActivity";
	
	/**
	 * Request codes matched in onActivityResult; codes 2 and 3 have no case there, so their
	 * results reach the default branch and the Facebook session.
	 */
	public static final int ACTION_TAKE_PHOTO		= 1; 
	public static final int ACTION_SHARE_PHOTO	= 2; 
	public static final int ACTION_TWITTER_LOGIN		= 3; 
	public static final int ACTION_POINT_PICKER		= 4; 
	public static final int ACTION_BRAND_KUPON_PICKER	= 5; 
	
	private ViewPager viewPager;
	private ShopingFunPagerAdapter pagerAdapter;
	
	private TwitterHelper twitterHelper;
	private FoursquareHelper foursquareHelper;
	private PhotoCaptureHelper photoCaptureHelper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.shoping_fun_activity);
        
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        pagerAdapter = new ShopingFunPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Each helper is created on first request and then reused, so all callers on this activity
	 * share one instance.
	 */
	public TwitterHelper getTwitterHelper() {
		if (this.twitterHelper == null) {
			this.twitterHelper = new TwitterHelper(this);
		}
		return this.twitterHelper;
	}

	public FoursquareHelper getFoursquareHelper() {
		if (this.foursquareHelper == null) {
			this.foursquareHelper = new FoursquareHelper(this);
		}
		return this.foursquareHelper;
	}

	public PhotoCaptureHelper getPhotoCaptureHelper() {
		if (this.photoCaptureHelper == null) {
			this.photoCaptureHelper = new PhotoCaptureHelper(this);
		}
		return this.photoCaptureHelper;
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only from page 0; from page 1 it returns to page 0 instead.
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		}
		else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
	}
	
	public void showActionsFragment() {
		Log.d(TAG, "showActionsFragment:" + viewPager.getCurrentItem());
		// Swaps whatever page 1 holds, such as the login fragment, for a new actions fragment.
		// notifyDataSetChanged makes the pager call getItemPosition, which returns POSITION_NONE
		// for a login page once an actions fragment is current, so page 1 is rebuilt from the
		// cached fragment.
		if (pagerAdapter.getCurrentFragment() != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(pagerAdapter.getCurrentFragment());
			ft.commit();
			pagerAdapter.setCurrentFragment(new SFActionsFragment());
			pagerAdapter.notifyDataSetChanged();
		}
		// Header buttons are requested even when page 1 has not been created yet.
		ISFApplication.showHeaderButtons();
	}
	
	public void startTakePhotoActivity() {
		getPhotoCaptureHelper().dispatchTakePictureIntent(ACTION_TAKE_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:");
		String photoPath;
		
		switch (requestCode) {
		case ACTION_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				// The path is taken before handleBigCameraPhoto runs; a null path shows an error
				// toast instead of the share dialog.
				photoPath = getPhotoCaptureHelper().getPhotoPath();
				getPhotoCaptureHelper().handleBigCameraPhoto();
				if (photoPath != null) {
					this.showSharePhotoDialog(photoPath);
				}
				else {
					Toast.makeText(this, "Camera Error!!!", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case ACTION_POINT_PICKER:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "actionPointPicker");
				String pointId = data.getStringExtra("pointId");
				// A missing id or "0" counts as no selection, and an id with no row in the point
				// table is also ignored.
				if (pointId != null && !pointId.equals("0")) {
					ISFPoint point = ISFApplication.getStoreDatabase().getPointTable().get(pointId);
					if (point != null) {
						SFActionsFragment sfActionsFragment = pagerAdapter.getSFActionsFragment();
						Log.d(TAG, "sfActionsFragment:" + sfActionsFragment);
						sfActionsFragment.setSelectedPoint(point);
					}
				}
			}
			break;
		case ACTION_BRAND_KUPON_PICKER:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "actionBrandKuponPicker");
				// Unlike the point id, this id is passed to the actions fragment without a null or
				// "0" check.
				String brandKuponId = data.getStringExtra("brandKuponId");
				Log.d(TAG, "actionBrandKuponPicker:brandKuponId" + brandKuponId);
				
				SFActionsFragment sfActionsFragment = pagerAdapter.getSFActionsFragment();
				sfActionsFragment.showBrandKupon(brandKuponId);
			}
			break;
		default:
			// Request codes not handled above go to the Facebook session so the Facebook SDK can
			// finish flows it started.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}
	}

	private void showSharePhotoDialog(String photoPath) {
		SharePhotoDialog dialog = new SharePhotoDialog(this, photoPath);
		dialog.show();
		
	}

	
}
