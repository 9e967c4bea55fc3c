/*
 * Stores check-ins in the checkin table, each tying a user id and a point id to a text and a
 * creation time. createFromCursor turns rows into ISFCheckin objects and getContentValues builds
 * rows from them. Besides get, update and delete by id, callers can count all rows or list the
 * check-ins of one user. Every method fetches its connection from the shared ISFStoreDatabase at
 * call time.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFCheckin;

public class ISFCheckinTable {

	public static final String TABLE_NAME = "checkin";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_POINT_ID = "point_id";
	public static final String COLUMN_TEXT = "text";
	/**
	 * created_at is read back with getLong into the model's date, so it holds a number, not
	 * formatted text.
	 */
	public static final String COLUMN_CREATED_AT = "created_at";
	
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER,"
			+ COLUMN_USER_ID + " INTEGER,"
			+ COLUMN_POINT_ID + " INTEGER,"
			+ COLUMN_TEXT + " VARCHAR(50),"
			+ COLUMN_CREATED_AT + " INTEGER"
		+ ");";

	private ISFStoreDatabase storeDatabase;

	public ISFCheckinTable(ISFStoreDatabase storeDatabase) {
		super();

		this.storeDatabase = storeDatabase;
	}

	private ISFCheckin createFromCursor(Cursor cursor) {
		ISFCheckin checkin = new ISFCheckin();
		checkin.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		checkin.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		checkin.setPointId(cursor.getString(cursor.getColumnIndex(COLUMN_POINT_ID)));
		checkin.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
		// The model's date and the created_at column hold the same value under different names,
		// and getContentValues writes it back the same way.
		checkin.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_AT)));
		return checkin;
	}

	private ContentValues getContentValues(ISFCheckin checkin) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, checkin.getId());
		values.put(COLUMN_USER_ID, checkin.getUserId());
		values.put(COLUMN_POINT_ID, checkin.getPointId());
		values.put(COLUMN_TEXT, checkin.getText());
		values.put(COLUMN_CREATED_AT, checkin.getDate());
		return values;
	}

	/**
	 * Counts rows with DatabaseUtils.queryNumEntries instead of loading them, so no cursor has to
	 * be opened or closed here.
	 */
	public long getCount() {
		SQLiteDatabase db = this.storeDatabase.getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}
	
	public ArrayList<ISFCheckin> getAll() {
		ArrayList<ISFCheckin> ISFCheckins = new ArrayList<ISFCheckin>();

		SQLiteDatabase db = this.storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(
			TABLE_NAME,
			null,
			null,
			null,
			null,
			null,
			null
		);

		while(cursor.moveToNext()) {
			ISFCheckin checkin = createFromCursor(cursor);
			ISFCheckins.add(checkin);
		}

		cursor.close();
		return ISFCheckins;
	}
	
	/**
	 * Returns every check-in whose user_id equals userId, in no fixed order. The text argument
	 * matches the integer column through its INTEGER affinity, and no match gives an empty list.
	 */
	public ArrayList<ISFCheckin> getAllByUserId(String userId) {
		String selection = COLUMN_USER_ID + "=?";
		String[] selectionArgs = { String.valueOf(userId) };
		
		ArrayList<ISFCheckin> ISFCheckins = new ArrayList<ISFCheckin>();

		SQLiteDatabase db = this.storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(
			TABLE_NAME,
			null,
			selection,
			selectionArgs,
			null,
			null,
			null
		);

		while(cursor.moveToNext()) {
			ISFCheckin checkin = createFromCursor(cursor);
			ISFCheckins.add(checkin);
		}

		cursor.close();
		return ISFCheckins;
	}
	
	/**
	 * Returns null when the id is absent. A null id passes through String.valueOf as the text
	 * "null", which matches no stored number.
	 */
	public ISFCheckin get(String id) {
		ISFCheckin checkin = null;
		
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(id) };
		
		SQLiteDatabase db = this.storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(
			TABLE_NAME,
			null,
			selection,
			selectionArgs,
			null,
			null,
			null
		);
		
		if(cursor.moveToFirst()) {
			checkin = createFromCursor(cursor);
		}
		
		cursor.close();
		return checkin;
	}

	/**
	 * Returns SQLite's row ID for the new row, or -1 on failure.
	 */
	public long insert(ISFCheckin checkin) {
		ContentValues values = getContentValues(checkin);

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		long index = db.insert(
			TABLE_NAME,
			null,
			values
		);

		return index;
	}

	public void update(ISFCheckin checkin) {
		ContentValues values = getContentValues(checkin);
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(checkin.getId()) };

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		db.update(
			TABLE_NAME,
			values,
			selection,
			selectionArgs
		);
	}

	public void delete(String id) {
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(id) };

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		db.delete(
			TABLE_NAME,
			selection,
			selectionArgs
		);
	}
	
}
