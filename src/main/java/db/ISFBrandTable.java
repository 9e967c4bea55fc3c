/*
 * Reads and writes brand rows, each an id and a name, in the brand table through the shared
 * ISFStoreDatabase. createFromCursor turns a row into an ISFBrand and getContentValues turns an
 * ISFBrand back into column values.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFBrand;

public class ISFBrandTable {

	public static final String TABLE_NAME = "brand";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	
	/**
	 * Neither column has a key or uniqueness rule, so inserting the same id twice creates two
	 * rows.
	 */
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER,"
			+ COLUMN_NAME + " VARCHAR(50)"
		+ ");";

	private ISFStoreDatabase storeDatabase;

	public ISFBrandTable(ISFStoreDatabase storeDatabase) {
		super();

		this.storeDatabase = storeDatabase;
	}

	/**
	 * Expects the cursor to sit on a row that has both columns. The queries below pass a null
	 * projection, so every column is present and getColumnIndex never returns -1.
	 */
	private ISFBrand createFromCursor(Cursor cursor) {
		ISFBrand brand = new ISFBrand();
		brand.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		brand.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
		return brand;
	}

	private ContentValues getContentValues(ISFBrand brand) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, brand.getId());
		values.put(COLUMN_NAME, brand.getName());
		return values;
	}

	public ArrayList<ISFBrand> getAll() {
		ArrayList<ISFBrand> brands = new ArrayList<ISFBrand>();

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
			ISFBrand brand = createFromCursor(cursor);
			brands.add(brand);
		}

		cursor.close();
		return brands;
	}
	
	/**
	 * Looks up by id and returns null when no row matches. When several rows match, only the first
	 * is mapped.
	 */
	public ISFBrand get(String id) {
		ISFBrand brand = null;
		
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
			brand = createFromCursor(cursor);
		}
		
		cursor.close();
		return brand;
	}

	public long insert(ISFBrand brand) {
		ContentValues values = getContentValues(brand);

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		long index = db.insert(
			TABLE_NAME,
			null,
			values
		);

		return index;
	}

	/**
	 * Rewrites every column, id included, of all rows whose id equals the model's id. The
	 * affected-row count from update is discarded, so a missing row goes unnoticed.
	 */
	public void update(ISFBrand brand) {
		ContentValues values = getContentValues(brand);
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(brand.getId()) };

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
