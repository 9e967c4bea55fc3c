/*
 * Persists districts, each an id, a name and a coordinate string, in the district table. Rows map
 * to and from ISFDistrict objects through createFromCursor and getContentValues. The full list is
 * sorted by name, while single lookups, updates and deletes go by id, all through the shared
 * ISFStoreDatabase.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFDistrict;

public class ISFDistrictTable {

	public static final String TABLE_NAME = "district";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	/**
	 * The coordinate is kept as a single text value, and this class never parses or checks its
	 * format.
	 */
	public static final String COLUMN_COORDINATE = "coordinate";
	
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER,"
			+ COLUMN_NAME + " VARCHAR(50),"
			+ COLUMN_COORDINATE + " VARCHAR(50)"
		+ ");";

	private ISFStoreDatabase storeDatabase;

	public ISFDistrictTable(ISFStoreDatabase storeDatabase) {
		super();

		this.storeDatabase = storeDatabase;
	}

	private ISFDistrict createFromCursor(Cursor cursor) {
		ISFDistrict district = new ISFDistrict();
		district.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		district.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		district.setCoordinate(cursor.getString(cursor.getColumnIndex(COLUMN_COORDINATE)));
		return district;
	}

	private ContentValues getContentValues(ISFDistrict district) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, district.getId());
		values.put(COLUMN_NAME, district.getName());
		values.put(COLUMN_COORDINATE, district.getCoordinate());
		return values;
	}

	public ArrayList<ISFDistrict> getAll() {
		ArrayList<ISFDistrict> districts = new ArrayList<ISFDistrict>();

		// Unlike the other lists here, the order clause sorts by name ascending. The column has
		// SQLite's default BINARY collation, so uppercase sorts before lowercase, putting "Zed"
		// before "alpha".
		SQLiteDatabase db = this.storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(
			TABLE_NAME,
			null,
			null,
			null,
			null,
			null,
			COLUMN_NAME + " ASC"
		);

		while(cursor.moveToNext()) {
			ISFDistrict district = createFromCursor(cursor);
			districts.add(district);
		}

		cursor.close();
		return districts;
	}
	
	/**
	 * Returns the first row with this id, or null if none matches.
	 */
	public ISFDistrict get(String id) {
		ISFDistrict district = null;
		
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
			district = createFromCursor(cursor);
		}
		
		cursor.close();
		return district;
	}

	public long insert(ISFDistrict district) {
		ContentValues values = getContentValues(district);

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		long index = db.insert(
			TABLE_NAME,
			null,
			values
		);

		return index;
	}

	/**
	 * Overwrites all three columns of every row with the model's id. When no row matches, the
	 * table is left unchanged and no error is raised.
	 */
	public void update(ISFDistrict district) {
		ContentValues values = getContentValues(district);
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(district.getId()) };

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		db.update(
			TABLE_NAME,
			values,
			selection,
			selectionArgs
		);
	}

	/**
	 * Removes every row with this id, duplicates included.
	 */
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
