/*
 * Brand record with an id and a name, filled from a JSON object in readFromJSONObject.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brand that issues brand kupons.
 */
public class ISFBrand implements JSONSerializable {

	private String id;
	private String name;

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

	@Override
	public void readFromJSONObject(JSONObject jsonObject) {
		// A missing key stops reading there. An id read before it stays set, and the error is only
		// printed, so the caller cannot tell a partial read.
		try {
			setId( jsonObject.getString("id") );
			setName( jsonObject.getString("name") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
