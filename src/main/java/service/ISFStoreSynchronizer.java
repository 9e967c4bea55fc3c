/*
 * Applies one JSON change set to the local store database. For brands, districts, points and
 * events in turn, it deletes the listed ids, then inserts or updates each listed object by its
 * "id". Last, it records the server's "lastTimeStamp" on the current user. syncStore is the entry
 * point and runs the four table steps in a fixed order. Each step reports a caught parse error
 * through the shared syncFailed flag, which syncStore clears at its start and checks before the
 * timestamp step.
 */
package service;

import android.util.Log;

import db.ISFBrandTable;
import db.ISFDistrictTable;
import db.ISFEventTable;
import db.ISFPointTable;
import db.ISFStoreDatabase;
import db.ISFUserTable;

import model.ISFBrand;
import model.ISFDistrict;
import model.ISFEvent;
import model.ISFPoint;
import model.ISFUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISFStoreSynchronizer {

	private static final String TAG = "ISFStoreSynchronizer";

	/**
	 * Every step fetches its table from this database on each call rather than keeping it.
	 */
	private ISFStoreDatabase storeDatabase;
	/**
	 * Set by a step that failed, so that syncStore keeps the old timestamp.
	 */
	private boolean syncFailed;

	public ISFStoreSynchronizer(ISFStoreDatabase storeDatabase) {
		this.storeDatabase = storeDatabase;
	}

	/**
	 * Each step catches its own JSONException, so a failure in one table does not stop the later
	 * ones. The user timestamp is written last, and only when every table was handled, so that
	 * the next fetch asks again for the changes of a failed step.
	 */
	public void syncStore(JSONObject storeChanges) {
		// The field outlives one call, so without this reset a failure from an earlier sync would
		// block every later timestamp update.
		syncFailed = false;
		this.syncBrands(storeChanges);
		this.syncDistricts(storeChanges);
		this.syncPoints(storeChanges);
		this.syncEvents(storeChanges);
		// Example: if syncDistricts throws, the rows written by syncBrands, syncPoints and
		// syncEvents stay, but the user keeps the previous timestamp.
		if (!syncFailed) {
			this.syncUser(storeChanges);
		}
	}

	/**
	 * Loads the current user, sets the timestamp and writes the user back. A missing
	 * "lastTimeStamp" key makes getString throw. The catch only prints it and does not set
	 * syncFailed, since no step runs after this one.
	 */
	private void syncUser(JSONObject storeChanges) {
		try {
			String lastTimeStamp = storeChanges.getString("lastTimeStamp");
			if (lastTimeStamp == null) {
				return;
			}
			ISFUserTable userTable = storeDatabase.getUserTable();
			ISFUser user = userTable.getCurrentUser();
			user.setLastTimeStamp(lastTimeStamp);
			userTable.update(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletions run before upserts, so an id listed in both "brandsDeleted" and "brands" ends up
	 * present. Either list may be missing. A malformed item throws and ends the method, skipping
	 * every later step. Rows already written stay written.
	 */
	public void syncBrands(JSONObject storeChanges) {
		try {
			JSONArray brandsDeleted = storeChanges.optJSONArray("brandsDeleted");
			ISFBrandTable brandTable = storeDatabase.getBrandTable();
			if (brandsDeleted != null) {
				for (int i = 0; i < brandsDeleted.length(); i++) {
					// Each entry becomes an id through toString, so a numeric 7 and the string "7"
					// both delete row "7".
					String brandId = brandsDeleted.get(i).toString();
					brandTable.delete(brandId);
				}
			}
			JSONArray brands = storeChanges.optJSONArray("brands");
			if (brands == null) {
				return;
			}
			for (int j = 0; j < brands.length(); j++) {
				// Upsert by id: the row is looked up first, so insert runs only for an id not yet
				// stored. An item without an "id" key throws here, before any table change for
				// that item.
				JSONObject brandJSONObject = brands.getJSONObject(j);
				ISFBrand brand = brandTable
						.get(brandJSONObject.getString("id"));
				if (brand == null) {
					brand = new ISFBrand();
					brand.readFromJSONObject(brandJSONObject);
					brandTable.insert(brand);
				} else {
					brand.readFromJSONObject(brandJSONObject);
					brandTable.update(brand);
				}
			}
		} catch (JSONException e) {
			// Set here but never cleared by this method, so calling it on its own leaves the flag
			// true until the next syncStore.
			syncFailed = true;
			e.printStackTrace();
		}

	}

	/**
	 * Runs the same delete-then-upsert sequence as syncBrands on "districtsDeleted" and
	 * "districts" in the district table.
	 */
	public void syncDistricts(JSONObject storeChanges) {
		try {
			JSONArray districtsDeleted = storeChanges
					.optJSONArray("districtsDeleted");
			ISFDistrictTable districtTable = storeDatabase.getDistrictTable();

			if (districtsDeleted != null) {
				for (int i = 0; i < districtsDeleted.length(); i++) {
					String districtId = districtsDeleted.get(i).toString();
					districtTable.delete(districtId);
				}
			}

			JSONArray districts = storeChanges.optJSONArray("districts");
			// An absent upsert list means only deletions were sent; returning here is not a
			// failure, so the flag stays false.
			if (districts == null) {
				return;
			}
			for (int j = 0; j < districts.length(); j++) {
				JSONObject districtJSONObject = districts.getJSONObject(j);
				ISFDistrict district = districtTable.get(districtJSONObject
						.getString("id"));

				if (district == null) {
					district = new ISFDistrict();
					district.readFromJSONObject(districtJSONObject);
					districtTable.insert(district);
				} else {
					district.readFromJSONObject(districtJSONObject);
					districtTable.update(district);
				}
			}
		} catch (JSONException e) {
			syncFailed = true;
			e.printStackTrace();
		}

	}

	/**
	 * Runs the same delete-then-upsert sequence on "pointsDeleted" and "points" in the point
	 * table.
	 */
	public void syncPoints(JSONObject storeChanges) {
		try {
			JSONArray pointsDeleted = storeChanges
					.optJSONArray("pointsDeleted");
			ISFPointTable pointTable = storeDatabase.getPointTable();

			if (pointsDeleted != null) {
				for (int i = 0; i < pointsDeleted.length(); i++) {
					String pointId = pointsDeleted.get(i).toString();
					pointTable.delete(pointId);
				}
			}

			JSONArray points = storeChanges.optJSONArray("points");
			if (points == null) {
				return;
			}
			for (int j = 0; j < points.length(); j++) {
				JSONObject pointJSONObject = points.getJSONObject(j);
				ISFPoint point = pointTable.get(pointJSONObject
						.getString("id"));

				if (point == null) {
					point = new ISFPoint();
					point.readFromJSONObject(pointJSONObject);
					pointTable.insert(point);
				} else {
					point.readFromJSONObject(pointJSONObject);
					pointTable.update(point);
				}
			}
		} catch (JSONException e) {
			syncFailed = true;
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same delete-then-upsert sequence on "eventsDeleted" and "events", with debug
	 * logging added.
	 */
	public void syncEvents(JSONObject storeChanges) {
		try {
			JSONArray eventsDeleted = storeChanges.optJSONArray("eventsDeleted");
			ISFEventTable eventTable = storeDatabase.getEventTable();

			if (eventsDeleted != null) {
				for (int i = 0; i < eventsDeleted.length(); i++) {
					String eventId = eventsDeleted.get(i).toString();
					eventTable.delete(eventId);
				}
			}

			JSONArray events = storeChanges.optJSONArray("events");
			// Runs before the null check, so an absent key logs "events:null".
			Log.d(TAG, "events:" + events);
			if (events == null) {
				return;
			}
			for (int j = 0; j < events.length(); j++) {
				JSONObject eventJSONObject = events.getJSONObject(j);
				ISFEvent event = eventTable.get(eventJSONObject
						.getString("id"));

				if (event == null) {
					event = new ISFEvent();
					event.readFromJSONObject(eventJSONObject);
					eventTable.insert(event);
				} else {
					event.readFromJSONObject(eventJSONObject);
					eventTable.update(event);
				}
				// Runs after the insert or update, so the name logged is the one just read from
				// the JSON item.
				Log.d(TAG, "event:" + event.getName());
			}
		} catch (JSONException e) {
			syncFailed = true;
			e.printStackTrace();
		}
	}

}
