/*
 * Supplies the two pages of the shopping-fun pager. Page 0 is always a fresh SFPage01Fragment.
 * Page 1 is a login fragment or an actions fragment, depending on whether the current user is
 * valid. The page-1 fragment is cached in currentFragment, and sfActionsFragment also keeps it
 * when it is an actions fragment, so the activity can deliver picker results to it. Page 1 is
 * replaced by calling setCurrentFragment and then notifyDataSetChanged, with getItemPosition
 * telling the pager to drop a stale login page.
 */
package com.renrira.isfmobil;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

public class ShopingFunPagerAdapter extends FragmentStatePagerAdapter {
	private static final int NUM_PAGES = 2;
	
	private Fragment currentFragment;
	private SFActionsFragment sfActionsFragment = null;
	
    public ShopingFunPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getCurrentFragment() {
    	return currentFragment;
    }
    
    public void setCurrentFragment(Fragment currentFragment) {
    	this.currentFragment = currentFragment;
    	if (currentFragment instanceof SFActionsFragment) {
    		sfActionsFragment = (SFActionsFragment)currentFragment;
    	}
    }
    
    public SFActionsFragment getSFActionsFragment() {
    	return sfActionsFragment;
    }
    
	@Override
    public Fragment getItem(int position) {
    	Log.d("getItem", "position:" + position);
    	Fragment frag = new Fragment();
    	switch (position) {
		case 0:
			frag = new SFPage01Fragment();
			break;
		case 1:
			// Page 1 is built only once; later calls return the cached fragment, keeping it in
			// step with sfActionsFragment.
			if (currentFragment == null) {
				if (ISFApplication.getStoreDatabase().getUserTable().getCurrentUser().isValidUser()) {
					sfActionsFragment = new SFActionsFragment();
					currentFragment = sfActionsFragment;
				}
				else {
					currentFragment = new SFLoginFragment();
				}
			}
			frag = currentFragment;
			break;
		}
    	return frag;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

	/**
	 * A recreated activity's pager restores its pages without calling getItem, so page 1 is
	 * recorded here, whichever way it was made.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (position == 1) {
			setCurrentFragment((Fragment)item);
		}
		return item;
	}

	@Override
	public int getItemPosition(Object object) {
		Log.d("getItemPosition", "object:" + object.toString());
		// Every page stays in place except a login fragment once the current page-1 fragment is an
		// actions fragment; POSITION_NONE makes the pager destroy it and call getItem(1), which
		// returns that actions fragment.
		int retVal = PagerAdapter.POSITION_UNCHANGED;
		if (object instanceof SFLoginFragment) {
			if (currentFragment instanceof SFActionsFragment) {
				retVal = PagerAdapter.POSITION_NONE;
			}
		}
		return retVal;
	}

	
    
}
