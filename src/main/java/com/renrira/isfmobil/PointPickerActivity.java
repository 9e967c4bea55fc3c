/*
 * Lets the user pick a stored point and returns its id to the caller. The list is filled from the
 * store database at creation. A pull-to-refresh runs the store service fetch, and its completion
 * reloads the list from the database and hides the refresh indicator. A row tap returns RESULT_OK
 * with that point's "pointId", and the close button returns RESULT_OK with "0".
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

import model.ISFPoint;

import org.json.JSONObject;

import service.ISFStoreService;

import util.PullToRefreshListView;

public class PointPickerActivity extends ListActivity implements View.OnClickListener
{

	PullToRefreshListView listView;
	
	private static final String TAG = "PointPickerActivity";
	
	PointListAdapter pointListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_picker_activity);
        
        // The layout's list view must be a PullToRefreshListView, or this cast fails.
        listView = (PullToRefreshListView) getListView();
        
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
	        	// Do work to refresh the list here.
	            Log.d(TAG, "onRefresh");
	            refresh();
	        }
		});
        
        // Starts empty; refreshPoints fills it from the database at the end of onCreate.
        ArrayList<ISFPoint> points = new ArrayList<ISFPoint>();
        pointListAdapter = new PointListAdapter(this, R.layout.point_cell, points);
        listView.setAdapter(pointListAdapter);
        
        ImageButton closeButton = (ImageButton)findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        
        refreshPoints();
        
    }

    private void refresh()
	{
		Log.d(TAG, "refresh");
		
		ISFStoreService.FetchStoreListener fetchStoreListener = new ISFStoreService.FetchStoreListener() 
        {
			// refreshPoints reads the database, so the list shows whatever the store holds when
			// this callback runs.
			public void onComplete(JSONObject obj) 
        	{
        		Log.d(TAG, "fetchStoreListener.onComplete");
        		
        		refreshPoints();
        		
        		//hide the sign that's telling we're loading list
        		listView.onRefreshComplete();
        		
        	}
        };
        
        ISFApplication.getStoreService().fetchStore(fetchStoreListener);
	}
    
    
    private void refreshPoints()
    {
    	// Clearing first makes each refresh replace the rows instead of appending duplicates.
    	pointListAdapter.clear();
    	
    	ArrayList<ISFPoint> pointsFromDB = ISFApplication.getStoreDatabase().getPointTable().getAll();
    	for (ISFPoint point: pointsFromDB)
    	{
    		pointListAdapter.add(point);
    	}
    }


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.d(TAG,"position:" + position);
		
		ISFPoint point = pointListAdapter.getItem(position);
		
		Intent data = new Intent();
		
		// The caller reads this id back under the same "pointId" key.
		data.putExtra("pointId", point.getId());
		setResult(RESULT_OK, data);
		finish();

	}
	
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    		case R.id.close_button:
    			
    			Intent data = new Intent();
    			// "0" is the no-choice value that MapActivity checks for and ignores.
    			data.putExtra("pointId", "0");
				setResult(RESULT_OK, data);
				finish();
    			
    			break;
    	}
    	
    }

}
