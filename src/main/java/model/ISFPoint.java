/*
 * Models a map point with a name, type, venue id and "lat,lng" coordinate; it belongs to one
 * district and holds its events. Setting the coordinate parses it into a LatLng. addEvent and
 * removeEvent keep each event's point link in step with the events list. readFromJSONObject fills
 * every scalar field but does not set the district object or the events.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFPoint implements JSONSerializable {

	private String id;
	private String districtId;
	private String name;
	private String type;
	private String coordinate;
	private String venueId;

	private LatLng latLng = new LatLng(0.0, 0.0);

	private ISFDistrict district;
	private ArrayList<ISFEvent> events = new ArrayList<ISFEvent>();

	/**
	 * Neither constructor sets id or districtId; both stay null until a setter or
	 * readFromJSONObject fills them.
	 */
	public ISFPoint(String name, String coordinate) {
		super();
		this.setName(name);
		this.setCoordinate(coordinate);
	}

	public ISFPoint() {
		super();
		this.setName("");
		this.setCoordinate("");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoordinate() {
		return coordinate;
	}

	/**
	 * latLng changes only when the string splits on commas into exactly two parts; for example,
	 * "41.0,29.0" gives LatLng(41.0, 29.0). Otherwise the earlier position, initially 0,0, is
	 * kept.
	 */
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;

		if ( coordinate != null ) {
			String[] splits = coordinate.split(",");
			if (splits.length == 2) {
				latLng = new LatLng(Double.parseDouble(splits[0]),
						Double.parseDouble(splits[1]));
			}
		}

	}

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	public ISFDistrict getDistrict() {
		return district;
	}

	public void setDistrict(ISFDistrict district) {
		this.district = district;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public ArrayList<ISFEvent> getEvents() {
		return events;
	}

	/**
	 * An event already in the list by equals is skipped; a newly added event has its point set to
	 * this one.
	 */
	public void addEvent(ISFEvent event) {
		if (!hasEvent(event)) {
			events.add(event);
			event.setPoint(this);
		}
	}

	/**
	 * Only an event found in the list has its point cleared.
	 */
	public void removeEvent(ISFEvent event) {
		if (hasEvent(event)) {
			events.remove(event);
			event.setPoint(null);
		}
	}

	public Boolean hasEvent(ISFEvent event) {
		return events.indexOf(event)>=0 ? true : false;
	}

	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		try {
			setId( jsonObject.getString("id") );
			setDistrictId( jsonObject.getString("districtId") );
			setName( jsonObject.getString("name") );
			setType( jsonObject.getString("type") );
			setCoordinate( jsonObject.getString("coordinate") );
			setVenueId( jsonObject.getString("venueId") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
