/*
 * Models a district with a name, a "lat,lng" coordinate string and the points inside it. Each call
 * to setCoordinate parses the string into a LatLng. addPoint and removePoint keep each point's
 * district link consistent with this list.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFDistrict implements JSONSerializable {

	private String id;
	private String name;
	private String coordinate;
	/**
	 * Field initializers run before the constructor body, so setCoordinate in either constructor
	 * can replace this default.
	 */
	private LatLng latLng = new LatLng(0.0, 0.0);
	private ArrayList<ISFPoint> points = new ArrayList<ISFPoint>();

	public ISFDistrict(String id, String name, String coordinate) {
		super();
		this.setId(id);
		this.setName(name);
		this.setCoordinate(coordinate);
	}

	public ISFDistrict() {
		super();
		this.setId("");
		this.setName("");
		this.setCoordinate("");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoordinate() {
		return coordinate;
	}

	/**
	 * latLng changes only when the value splits on commas into exactly two parts; for example,
	 * "41.0,29.0" gives LatLng(41.0, 29.0), and anything else keeps the previous position.
	 * Non-numeric parts make parseDouble throw NumberFormatException, which the JSONException
	 * catch in readFromJSONObject does not handle.
	 */
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
		if ( coordinate!=null ) {
			String[] splits = coordinate.split(",");
			if ( splits.length==2 ) {
				latLng = new LatLng(Double.parseDouble(splits[0]), Double.parseDouble(splits[1]));
			}
		}
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public ArrayList<ISFPoint> getPoints() {
		return points;
	}
	
	/**
	 * A point already in the list by equals is ignored; a new point has its district set to this
	 * one.
	 */
	public void addPoint(ISFPoint point) {
		if ( !hasPoint(point) ) {
			points.add(point);
			point.setDistrict(this);
		}
	}

	/**
	 * Only a point found in the list has its district cleared.
	 */
	public void removePoint(ISFPoint point) {
		if ( hasPoint(point) ) {
			points.remove(point);
			point.setDistrict(null);
		}
	}

	public Boolean hasPoint(ISFPoint point) {
		return points.indexOf(point)>=0 ? true : false;
	}

	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		try {
			setId( jsonObject.getString("id") );
			setName( jsonObject.getString("name") );
			setCoordinate( jsonObject.getString("coordinate") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
