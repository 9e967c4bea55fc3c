/*
 * Maps ISFPhoto objects to and from rows of the "photo" SQLite table. Each public method asks the
 * shared ISFStoreDatabase helper for a readable or writable database on every call. Reads turn
 * rows into objects through createFromCursor, and writes turn objects into column values through
 * getContentValues, so both mappings must stay in step with TABLE_CREATE.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFPhoto;

public class ISFPhotoTable {
	public static final String TABLE_NAME = "photo";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_CREATED_AT = "created_at";
	
	/**
	 * Only ISFStoreDatabase.onCreate executes this, and only when the database file is first
	 * created. A column change reaches existing installs only if the helper's version is raised,
	 * so that onUpgrade drops and recreates the table. No column is declared primary key or
	 * unique, so the schema lets two rows share an id.
	 */
	public static final String TABLE_CREATE =
			"CREATE TABLE "+TABLE_NAME+"(" +
			COLUMN_ID+" INTEGER," +
			COLUMN_USER_ID+" INTEGER," +
			COLUMN_TYPE+" VARCHAR(50)," +
			COLUMN_TEXT+" VARCHAR(50)," +
			COLUMN_IMAGE_URL+" VARCHAR(100)," +
			COLUMN_CREATED_AT+" INTEGER);";
	
	private ISFStoreDatabase storeDatabase;

	public ISFPhotoTable(ISFStoreDatabase storeDatabase) {
		this.storeDatabase = storeDatabase;
	}
	
	/**
	 * Reads whichever row the cursor points at, so the caller must position it first. The id
	 * columns are read as text: an INTEGER id stored as 42 comes back as "42". created_at is read
	 * as a long.
	 */
	private ISFPhoto createFromCursor(Cursor cursor) {
		ISFPhoto photo = new ISFPhoto();
		photo.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		photo.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		photo.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
		photo.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
		photo.setImageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)));
		photo.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_AT)));
		return photo;
	}
	
	/**
	 * Puts all six columns, null fields included, so update overwrites every column of the matched
	 * rows and not only the changed ones.
	 */
	private ContentValues getContentValues(ISFPhoto photo) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, photo.getId());
		values.put(COLUMN_USER_ID, photo.getUserId());
		values.put(COLUMN_TYPE, photo.getType());
		values.put(COLUMN_TEXT, photo.getText());
		values.put(COLUMN_IMAGE_URL, photo.getImageUrl());
		values.put(COLUMN_CREATED_AT, photo.getDate());
		return values;
	}
	
	/**
	 * Counts every row in the table with a COUNT query, across all users.
	 */
	public long getCount() {
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}
	
	public ArrayList<ISFPhoto> getAll() {
		ArrayList<ISFPhoto> photos = new ArrayList<ISFPhoto>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ISFPhoto photo = createFromCursor(cursor);
			photos.add(photo);
		}
		cursor.close();
		return photos;
	}
	
	public ArrayList<ISFPhoto> getAllByUserId(String userId) {
		String where = COLUMN_USER_ID+"=?";
		ArrayList<ISFPhoto> photos = new ArrayList<ISFPhoto>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		// String.valueOf turns a null userId into the text "null" rather than passing null as a
		// bind argument.
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(userId) }, null, null, null);
		while (cursor.moveToNext()) {
			ISFPhoto photo = createFromCursor(cursor);
			photos.add(photo);
		}
		cursor.close();
		return photos;
	}
	
	public ISFPhoto get(String id) {
		String where = COLUMN_ID+"=?";
		ISFPhoto photo = null;
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
		// An empty result leaves photo null. If several rows share the id, only the first one the
		// query returns is used.
		if (cursor.moveToFirst()) {
			photo = createFromCursor(cursor);
		}
		cursor.close();
		return photo;
	}
	
	public long insert(ISFPhoto photo) {
		ContentValues values = getContentValues(photo);
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// SQLiteDatabase.insert returns SQLite's rowid for the new row, or -1 if the insert
		// failed. That value is distinct from the photo's own id column.
		long index = db.insert(TABLE_NAME, null, values);
		return index;
	}
	
	public void update(ISFPhoto photo) {
		ContentValues values = getContentValues(photo);
		String where = COLUMN_ID+"=?";
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Overwrites every row whose id matches. If none match, nothing is written and no row is
		// added, and the affected-row count is discarded.
		db.update(TABLE_NAME, values, where, new String[] { String.valueOf(photo.getId()) });
	}
	
	public void delete(String id) {
		String where = COLUMN_ID+"=?";
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		db.delete(TABLE_NAME, where, new String[] { String.valueOf(id) });
	}
}
