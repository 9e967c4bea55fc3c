/*
 * Keeps the app's single local user in the "user" table and caches it in memory. getCurrentUser
 * loads the first row, or inserts a blank user when the table is empty. updateUserFromJSONObject
 * merges JSON into that cached object and writes it back through update, which changes every row.
 * Insert and the full-table read are private, so rows are added only when getCurrentUser finds the
 * table empty.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import model.ISFUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ISFUserTable {
	private static final String TAG = "ISFUserTable";

	public static final String TABLE_NAME = "user";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_FB_ID = "fb_id";
	public static final String COLUMN_TWITTER_ID = "twitter_id";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_FORM_SAVED = "form_saved";
	public static final String COLUMN_LAST_TIME_STAMP = "last_time_stamp";
	
	/**
	 * last_time_stamp is declared INTEGER but is stored and read back as a string. form_saved is
	 * the only column read as an int.
	 */
	public static final String TABLE_CREATE =
			"CREATE TABLE "+TABLE_NAME+"(" +
			COLUMN_ID+" INTEGER," +
			COLUMN_NAME+" VARCHAR(50)," +
			COLUMN_FB_ID+" VARCHAR(50)," +
			COLUMN_TWITTER_ID+" VARCHAR(50)," +
			COLUMN_EMAIL+" VARCHAR(50)," +
			COLUMN_PHONE+" VARCHAR(50)," +
			COLUMN_ADDRESS+" VARCHAR(50)," +
			COLUMN_FORM_SAVED+" INTEGER," +
			COLUMN_LAST_TIME_STAMP+" INTEGER);";
	
	private ISFStoreDatabase storeDatabase;
	/**
	 * Set on the first getCurrentUser call and never reloaded afterwards. Later database changes
	 * made by other code are not reflected in this object.
	 */
	private ISFUser currentUser;

	public ISFUserTable(ISFStoreDatabase storeDatabase) {
		this.storeDatabase = storeDatabase;
	}
	
	/**
	 * Each field is read by column name from the cursor's current row. A NULL form_saved comes
	 * back from getInt as 0.
	 */
	private ISFUser createFromCursor(Cursor cursor) {
		ISFUser user = new ISFUser();
		user.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		user.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		user.setFbId(cursor.getString(cursor.getColumnIndex(COLUMN_FB_ID)));
		user.setTwitterId(cursor.getString(cursor.getColumnIndex(COLUMN_TWITTER_ID)));
		user.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
		user.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
		user.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
		user.setFormSaved(cursor.getInt(cursor.getColumnIndex(COLUMN_FORM_SAVED)));
		user.setLastTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_TIME_STAMP)));
		return user;
	}
	
	private ContentValues getContentValues(ISFUser user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, user.getId());
		values.put(COLUMN_NAME, user.getName());
		values.put(COLUMN_FB_ID, user.getFbId());
		values.put(COLUMN_TWITTER_ID, user.getTwitterId());
		values.put(COLUMN_EMAIL, user.getEmail());
		values.put(COLUMN_PHONE, user.getPhone());
		values.put(COLUMN_ADDRESS, user.getAddress());
		values.put(COLUMN_FORM_SAVED, user.getFormSaved());
		values.put(COLUMN_LAST_TIME_STAMP, user.getLastTimeStamp());
		return values;
	}
	
	/**
	 * Copies the "user" object's fields into the cached current user and saves them. org.json's
	 * getJSONObject throws JSONException when the key is missing or is not an object. That
	 * exception is caught and printed, so nothing is written.
	 */
	public void updateUserFromJSONObject(JSONObject object) {
		try {
			JSONObject userObject = object.getJSONObject("user");
			if (userObject != null) {
				ISFUser user = getCurrentUser();
				user.readFromJSONObject(userObject);
				update(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On the first call, reads all rows and keeps the first one. If there are none, it inserts a
	 * blank ISFUser so that later update calls have a row to change. Later calls return the cached
	 * object without touching the database.
	 */
	public ISFUser getCurrentUser() {
		if (currentUser == null) {
			ArrayList<ISFUser> users = getAll();
			
			Log.d(TAG, "getCurrentUser:users:"+users.size());
			
			if (users.size() != 0) {
				currentUser = users.get(0);
			} else {
				currentUser = new ISFUser();
				// Without this row, update would match nothing, because its null where clause
				// leaves an empty table unchanged. The returned rowid is ignored.
				insert(currentUser);
			}
		}
		
		Log.d(TAG, "currentUser:"+currentUser);
		
		return currentUser;
	}
	
	private ArrayList<ISFUser> getAll() {
		ArrayList<ISFUser> users = new ArrayList<ISFUser>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ISFUser user = createFromCursor(cursor);
			users.add(user);
		}
		cursor.close();
		return users;
	}
	
	/**
	 * Bypasses the cache and builds a fresh object, returning null when no row has that id.
	 */
	public ISFUser get(String id) {
		String where = COLUMN_ID+"=?";
		ISFUser user = null;
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			user = createFromCursor(cursor);
		}
		cursor.close();
		return user;
	}
	
	private long insert(ISFUser user) {
		ContentValues values = getContentValues(user);
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		long index = db.insert(TABLE_NAME, null, values);
		return index;
	}
	
	public void update(ISFUser user) {
		ContentValues values = getContentValues(user);
		// A null where clause makes SQLite update every row. This matches the single-user table
		// that getCurrentUser maintains.
		String where = null;
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		db.update(TABLE_NAME, values, where, null);
	}
}
