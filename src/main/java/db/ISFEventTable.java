/*
 * Keeps events in the event table, each linked to a point id and carrying a name and a start and
 * end date. createFromCursor turns the current cursor row into an ISFEvent and getContentValues
 * turns an ISFEvent into column values. Every query and write therefore shares one column mapping.
 * Connections come from the shared ISFStoreDatabase.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFEvent;

public class ISFEventTable {

	public static final String TABLE_NAME = "event";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_POINT_ID = "point_id";
	public static final String COLUMN_NAME = "name";
	/**
	 * The date columns are declared INTEGER but read with getString, so the model sees them as
	 * text: a stored 1500 comes back as "1500".
	 */
	public static final String COLUMN_DATE_START = "date_start";
	public static final String COLUMN_DATE_END = "date_end";
	
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER,"
			+ COLUMN_POINT_ID + " INTEGER,"
			+ COLUMN_NAME + " VARCHAR(50),"
			+ COLUMN_DATE_START + " INTEGER,"
			+ COLUMN_DATE_END + " INTEGER"
		+ ");";

	private ISFStoreDatabase storeDatabase;

	public ISFEventTable(ISFStoreDatabase storeDatabase) {
		super();

		this.storeDatabase = storeDatabase;
	}

	/**
	 * Needs a cursor on a row that has every column, which the null-projection queries below
	 * provide.
	 */
	private ISFEvent createFromCursor(Cursor cursor) {
		ISFEvent event = new ISFEvent();
		event.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		event.setPointId(cursor.getString(cursor.getColumnIndex(COLUMN_POINT_ID)));
		event.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		event.setDateStart(cursor.getString(cursor.getColumnIndex(COLUMN_DATE_START)));
		event.setDateEnd(cursor.getString(cursor.getColumnIndex(COLUMN_DATE_END)));
		return event;
	}

	private ContentValues getContentValues(ISFEvent event) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, event.getId());
		values.put(COLUMN_POINT_ID, event.getPointId());
		values.put(COLUMN_NAME, event.getName());
		values.put(COLUMN_DATE_START, event.getDateStart());
		values.put(COLUMN_DATE_END, event.getDateEnd());
		return values;
	}

	/**
	 * No ordering is requested, so events come back in SQLite's scan order, not sorted by date.
	 */
	public ArrayList<ISFEvent> getAll() {
		ArrayList<ISFEvent> ISFEvents = new ArrayList<ISFEvent>();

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
			ISFEvent event = createFromCursor(cursor);
			ISFEvents.add(event);
		}

		cursor.close();
		return ISFEvents;
	}
	
	/**
	 * Binds the id as text, which the INTEGER column affinity converts before comparing. Returns
	 * null when nothing matches.
	 */
	public ISFEvent get(String id) {
		ISFEvent event = null;
		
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
			event = createFromCursor(cursor);
		}
		
		cursor.close();
		return event;
	}

	public long insert(ISFEvent event) {
		ContentValues values = getContentValues(event);

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		long index = db.insert(
			TABLE_NAME,
			null,
			values
		);

		return index;
	}

	/**
	 * The WHERE clause uses the model's own id, so this method cannot change an event's id: the
	 * new id would be both the value written and the row searched for.
	 */
	public void update(ISFEvent event) {
		ContentValues values = getContentValues(event);
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(event.getId()) };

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
