/*
 * Shows stored points as markers on a Google map and moves the camera to the point nearest the
 * user. It starts from a fixed default position and asks the network provider for location
 * updates. The first fix, or a failure to request updates, leads to showClosestPoint, which
 * centres the map and draws every point. onClick opens a chooser. Its answer starts either a point
 * picker or a district picker, and onActivityResult reads each picker's result to move the camera
 * and replace the markers. mapView and userLocation are shared by all these paths.
 */
package com.renrira.isfmobil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import model.ISFDistrict;
import model.ISFPoint;

@SuppressLint("NewApi")
public class MapActivity extends FragmentActivity implements LocationListener {
    // Minimum time interval between location updates, in milliseconds
    private static final long MIN_TIME = 400;
    // Minimum distance between location updates, in meters
    private static final float MIN_DISTANCE = 1000; 

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult, so they must stay
	 * distinct.
	 */
	static final int CHOOSE_POINT_ACTIVITY = 0;
	static final int POINT_PICKER_ACTIVITY = 1;
	static final int DISTRICT_PICKER_ACTIVITY = 2;
	
	private GoogleMap	mapView;    
    private LocationManager locationManager;
    private LatLng userLocation;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        
        
        // Fallback position that showClosestPoint measures from until a real fix replaces it.
        userLocation = new LatLng(41.035017, 28.980904);
        
        // The layout must contain a SupportMapFragment with this id, or the cast fails.
        mapView = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapFragment)).getMap();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
        {
        	//request the location
        	try
        	{
        		// Asks for updates at most every 400 ms and 1000 m. If the request throws, the map
        		// is centred from the default position at once.
        		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
        	}
        	catch (Exception e)
        	{
        		showClosestPoint();
        	}
        }
        else
        {
        	//user's location is unavailable for some reason, using istanbul center
        	showClosestPoint();
        }
    }
    
    public void onLocationChanged(Location location) 
    {
    	// Only the first fix is used: updates are removed straight away, so the markers are drawn
    	// once, from this position.
    	userLocation = new LatLng(location.getLatitude(), location.getLongitude());
    	locationManager.removeUpdates(this);
		showClosestPoint();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Leaving before the first fix would leave this activity registered for updates.
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	public void onClick(View v) 
	{
    	Intent intent = new Intent(this, ChoosePointActivity.class);
    	startActivityForResult(intent, CHOOSE_POINT_ACTIVITY);
		
	}
    

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case CHOOSE_POINT_ACTIVITY:
				if (resultCode == RESULT_OK)
				{
					// A missing extra reads as 0 and opens the point picker. Any value other than
					// 0 or 1 falls back to the closest point from the current userLocation.
					int result = data.getIntExtra("result", 0);
					
					Log.d("MapActiivty","result:" + result);
					if (result == 0)
					{
						//choose point 
						Intent intent = new Intent(this, PointPickerActivity.class);
						startActivityForResult(intent, POINT_PICKER_ACTIVITY);
					}
					else if (result == 1)
					{
						//choose district
						Intent intent = new Intent(this, DistrictPickerActivity.class);
						startActivityForResult(intent, DISTRICT_PICKER_ACTIVITY);
					}
					else
					{
						showClosestPoint();
					}
				}
				break;
			case POINT_PICKER_ACTIVITY:
				if (resultCode == RESULT_OK)
				{
					String pointId = data.getStringExtra("pointId");
					// PointPickerActivity's close button returns "0", so that case leaves the map
					// as it was.
					if (pointId != null && !pointId.equals("0"))
					{
						ISFPoint point = ISFApplication.getStoreDatabase().getPointTable().get(pointId);
						moveLocation(point.getLatLng());
						// moveLocation animates the camera, then showPoint clears the map so only
						// the picked marker remains.
						showPoint(point);
					}
				}
				break;
			case DISTRICT_PICKER_ACTIVITY:
				if (resultCode == RESULT_OK)
				{
					String id = data.getStringExtra("id");
					ISFDistrict district = ISFApplication.getStoreDatabase().getDistrictTable().get(id);
					Log.d("MapActiivty","district:" + district.getName());
					
					// The nearest point is searched among all stored points, not just this
					// district's, but the markers drawn below are limited to the district's
					// points.
					ISFPoint point = getClosestPoint(district.getLatLng());
					if (point != null)
					{	
						moveLocation(point.getLatLng());
					}
					else
					{
						//no nearby points, just show district
						moveLocation(district.getLatLng());
					}
					
					showPoints(ISFApplication.getStoreDatabase().getPointTable().getAllWithDistrictId(district.getId()));
				}
				break;
		}
	}
    
    
    private void showClosestPoint()
	{
		ISFPoint point = getClosestPoint(userLocation);
		if (point != null)
		{
			moveLocation(point.getLatLng());
		}
		showPoints(ISFApplication.getStoreDatabase().getPointTable().getAll());
	}
	
	private void moveLocation(LatLng latLng)
	{
	    // Fixed zoom level 15, used for every camera move.
	    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
		mapView.animateCamera(cameraUpdate);
	}
	
	private void showPoint(ISFPoint point)
	{
		//clear the current list, add this point as the only one
		mapView.clear();
		
		addPointMarker(point);
	}
	
	private void showPoints(ArrayList<ISFPoint> points)
	{
		// clear removes earlier markers, so repeated calls replace the set instead of adding to
		// it.
		mapView.clear();
		Log.d("showPoints:",""+points.size());
		
		
		for (ISFPoint point : points)
		{
			addPointMarker(point);
			
		}
	}
	
	private void addPointMarker(ISFPoint point)
	{
		mapView.addMarker(new MarkerOptions()
		.position(point.getLatLng())
		.title(point.getName())
		.snippet("")
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_type)));
	}
	
	/**
	 * Linear scan over every stored point. Location.distanceBetween writes the distance in metres
	 * into results[0]. Strict < keeps the earlier point on a tie, and the result is null only when
	 * no point beats Double.MAX_VALUE, such as with an empty table.
	 */
	private ISFPoint getClosestPoint(LatLng to)
	{
		double minDistance = Double.MAX_VALUE;
		ISFPoint closestPoint = null;
		ArrayList<ISFPoint> points = ISFApplication.getStoreDatabase().getPointTable().getAll();
		for (ISFPoint point : points)
		{
			//calculate the distance between the point and the given point
			float[] results = new float[1];
			Location.distanceBetween(to.latitude,to.longitude,point.getLatLng().latitude, point.getLatLng().longitude, results);
			double distance = results[0];

			
			if (distance < minDistance)
			{
				minDistance = distance;
				closestPoint = point;
			}
		}
		
		return closestPoint;
	}
}
