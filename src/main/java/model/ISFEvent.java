/*
 * Event record linked to a point by pointId. readFromJSONObject fills the five text fields from
 * JSON, while the ISFPoint object itself is only ever attached from outside through setPoint.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event held at a point. Dates are text in yyyy-MM-dd form.
 */
public class ISFEvent implements JSONSerializable {

	private String id;
	private String pointId;
	private String name;
	private String dateStart;
	private String dateEnd;

	/**
	 * Not read from JSON; it stays null until a caller attaches it.
	 */
	private ISFPoint point;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public ISFPoint getPoint() {
		return point;
	}

	public void setPoint(ISFPoint point) {
		this.point = point;
	}

	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		// Keys are read in order. The first missing one ends reading, leaving earlier fields set
		// and later ones unchanged, and the error is only printed.
		try {
			setId( jsonObject.getString("id") );
			setPointId( jsonObject.getString("pointId") );
			setName( jsonObject.getString("name") );
			setDateStart( jsonObject.getString("dateStart") );
			setDateEnd( jsonObject.getString("dateEnd") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
