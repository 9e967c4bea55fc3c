/*
 * Declares the one method model classes implement to fill themselves from a JSONObject.
 */
package model;

import org.json.JSONObject;

public interface JSONSerializable {
    public void readFromJSONObject(JSONObject jsonObject);
}
