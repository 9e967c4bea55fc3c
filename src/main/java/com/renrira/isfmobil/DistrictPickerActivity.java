/*
 * Shows the districts stored in the local database and returns the tapped district's id as the
 * "id" extra with RESULT_OK. onCreate fills the list straight from the database. Pulling down
 * calls fetchStore on the store service; when it answers, the list reloads from the database and
 * the pull animation ends. The close button finishes with no result set, which the caller receives
 * as RESULT_CANCELED.
 */
package com.renrira.isfmobil;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import model.ISFDistrict;

import org.json.JSONObject;

import service.ISFStoreService;

import util.PullToRefreshListView;

public class DistrictPickerActivity extends ListActivity implements View.OnClickListener {

	private static final String TAG = "DistrictPickerActivity";
	
	PullToRefreshListView listView;
	DistrictListAdapter districtListAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.district_picker_activity);
        // The cast needs the layout's list to be a PullToRefreshListView; a plain ListView would
        // throw ClassCastException here.
        listView = (PullToRefreshListView) getListView();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d(TAG, "onRefresh");
				refresh();
			}
		});
        
        ArrayList<ISFDistrict> districts = new ArrayList<ISFDistrict>();
        districtListAdapter = new DistrictListAdapter(this, R.layout.district_cell, districts);
        listView.setAdapter(districtListAdapter);

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        
        refreshDistricts();
    }

	private void refresh() {
		Log.d(TAG, "refresh");
		ISFStoreService.FetchStoreListener fetchStoreListener = new ISFStoreService.FetchStoreListener() {
			
			@Override
			public void onComplete(JSONObject data) {
				Log.d(TAG, "fetchStoreListener.onComplete");
				// The reload runs whatever data arrives, even null, and onRefreshComplete follows
				// it, so the pull indicator stops once the fetch answers.
				refreshDistricts();
				listView.onRefreshComplete();
			}
		};
		
		ISFApplication.getStoreService().fetchStore(fetchStoreListener);
	}
	
	private void refreshDistricts() {
    	// The adapter is cleared first so that a reload replaces the rows rather than appending
    	// duplicates. Each add notifies the list, which is the ArrayAdapter default.
    	districtListAdapter.clear();
    	ArrayList<ISFDistrict> districtsFromDB = ISFApplication.getStoreDatabase().getDistrictTable().getAll();
    	for (ISFDistrict district:districtsFromDB) {
    		districtListAdapter.add(district);
    	}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.close_button:
	        	finish();
	            break;
	        default:
	            break;
		}
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "position:" + position);
		ISFDistrict district = districtListAdapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("id", district.getId());
		setResult(RESULT_OK, data);
		finish();
    }

}
