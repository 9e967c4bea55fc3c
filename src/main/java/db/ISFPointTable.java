/*
 * Maps ISFPoint objects to and from rows of the "point" table, fetching a database from the shared
 * ISFStoreDatabase helper on each call. Rows become objects through createFromCursor and objects
 * become column values through getContentValues. Both list queries sort by name ascending, and
 * points can be listed for a single district.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFPoint;

public class ISFPointTable {
	public static final String TABLE_NAME = "point";
	public static final String COLUMN_ID = "id";
	/**
	 * The district id is stored in the column named "point_id". Queries must use this constant,
	 * because the table has no column called "district_id".
	 */
	public static final String COLUMN_DISTRICT_ID = "point_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_COORDINATE = "coordinate";
	public static final String COLUMN_VENUE_ID = "venue_id";
	
	/**
	 * The type column is declared INTEGER but is read and written as a string. Under SQLite's
	 * INTEGER affinity, numeric text such as "3" is stored as a number and getString returns it as
	 * "3".
	 */
	public static final String TABLE_CREATE =
			"CREATE TABLE "+TABLE_NAME+"(" +
			COLUMN_ID+" INTEGER," +
			COLUMN_DISTRICT_ID+" INTEGER," +
			COLUMN_NAME+" VARCHAR(50)," +
			COLUMN_TYPE+" INTEGER," + 
			COLUMN_COORDINATE+" VARCHAR(50),"+
			COLUMN_VENUE_ID+" VARCHAR(50));";
	
	private ISFStoreDatabase storeDatabase;

	public ISFPointTable(ISFStoreDatabase storeDatabase) {
		this.storeDatabase = storeDatabase;
	}
	
	/**
	 * The cursor must already sit on a row. Every field is read with getString, so numeric columns
	 * come back in their text form.
	 */
	private ISFPoint createFromCursor(Cursor cursor) {
		ISFPoint point = new ISFPoint();
		point.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		point.setDistrictId(cursor.getString(cursor.getColumnIndex(COLUMN_DISTRICT_ID)));
		point.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		point.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
		point.setCoordinate(cursor.getString(cursor.getColumnIndex(COLUMN_COORDINATE)));
		point.setVenueId(cursor.getString(cursor.getColumnIndex(COLUMN_VENUE_ID)));
		return point;
	}
	
	private ContentValues getContentValues(ISFPoint point) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, point.getId());
		values.put(COLUMN_DISTRICT_ID, point.getDistrictId());
		values.put(COLUMN_NAME, point.getName());
		values.put(COLUMN_TYPE, point.getType());
		values.put(COLUMN_COORDINATE, point.getCoordinate());
		values.put(COLUMN_VENUE_ID, point.getVenueId());
		return values;
	}
	
	/**
	 * Returns one district's points sorted by name. A district with no points yields an empty
	 * list, never null.
	 */
	public ArrayList<ISFPoint> getAllWithDistrictId(String districtId) {
		String where = COLUMN_DISTRICT_ID+"=?";
		ArrayList<ISFPoint> points = new ArrayList<ISFPoint>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(districtId) }, null, null, COLUMN_NAME+" ASC");
		while (cursor.moveToNext()) {
			ISFPoint point = createFromCursor(cursor);
			points.add(point);
		}
		cursor.close();
		return points;
	}
	
	public ArrayList<ISFPoint> getAll() {
		ArrayList<ISFPoint> points = new ArrayList<ISFPoint>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		// Uses the same name ordering as getAllWithDistrictId, so filtered and unfiltered lists
		// sort alike.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME+" ASC");
		while (cursor.moveToNext()) {
			ISFPoint point = createFromCursor(cursor);
			points.add(point);
		}
		cursor.close();
		return points;
	}
	
	public ISFPoint get(String id) {
		String where = COLUMN_ID+"=?";
		ISFPoint point = null;
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
		// Returns the first row with that id, or null when the cursor is empty.
		if (cursor.moveToFirst()) {
			point = createFromCursor(cursor);
		}
		cursor.close();
		return point;
	}
	
	public long insert(ISFPoint point) {
		ContentValues values = getContentValues(point);
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Returns the new rowid, or -1 when SQLite rejects the insert. The id column is not
		// checked for duplicates.
		long index = db.insert(TABLE_NAME, null, values);
		return index;
	}
	
	public void update(ISFPoint point) {
		ContentValues values = getContentValues(point);
		String where = COLUMN_ID+"=?";
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Rewrites all six columns of every row matching the id. The id itself is rewritten with
		// the same value.
		db.update(TABLE_NAME, values, where, new String[] { String.valueOf(point.getId()) });
	}
	
	public void delete(String id) {
		String where = COLUMN_ID+"=?";
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Removes all rows with that id. Nothing fails when no row matches.
		db.delete(TABLE_NAME, where, new String[] { String.valueOf(id) });
	}
	
}
