/*
 * Maps brand coupon records to and from the brand_kupon SQLite table. Each read goes through
 * createFromCursor, which copies every column of the current cursor row into a new ISFBrandKupon.
 * Each write goes through getContentValues, which does the reverse. The column constants tie the
 * schema, the queries and both mappings together. Connections come from the shared
 * ISFStoreDatabase, readable for queries and writable for insert, update and delete, and rows are
 * matched on the id column.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFBrandKupon;

public class ISFBrandKuponTable {

	public static final String TABLE_NAME = "brand_kupon";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_BRAND_ID = "brand_id";
	public static final String COLUMN_AMOUNT = "amount";

	/**
	 * Six text image columns in two groups, tr and en, each with m, h and xh variants; both
	 * mapping methods copy each one straight across.
	 */
	public static final String COLUMN_IMAGE_TR_M = "image_tr_m";
	public static final String COLUMN_IMAGE_TR_H = "image_tr_h";
	public static final String COLUMN_IMAGE_TR_XH = "image_tr_xh";

	public static final String COLUMN_IMAGE_EN_M = "image_en_m";
	public static final String COLUMN_IMAGE_EN_H = "image_en_h";
	public static final String COLUMN_IMAGE_EN_XH = "image_en_xh";
	
	/**
	 * No column is a primary key or unique, so two rows may share an id and get then returns only
	 * the first. Adding a column means changing this string, createFromCursor and getContentValues
	 * together.
	 */
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER,"
			+ COLUMN_BRAND_ID + " INTEGER,"
			+ COLUMN_AMOUNT + " VARCHAR(50),"
			
			+ COLUMN_IMAGE_TR_M + " VARCHAR(50),"
			+ COLUMN_IMAGE_TR_H + " VARCHAR(50),"
			+ COLUMN_IMAGE_TR_XH + " VARCHAR(50),"
			
			+ COLUMN_IMAGE_EN_M + " VARCHAR(50),"
			+ COLUMN_IMAGE_EN_H + " VARCHAR(50),"
			+ COLUMN_IMAGE_EN_XH + " VARCHAR(50)"
		+ ");";

	private ISFStoreDatabase storeDatabase;

	public ISFBrandKuponTable(ISFStoreDatabase storeDatabase) {
		super();

		this.storeDatabase = storeDatabase;
	}

	private ISFBrandKupon createFromCursor(Cursor cursor) {
		ISFBrandKupon brandKupon = new ISFBrandKupon();
		// getString on the INTEGER id columns gives their text form, so ids reach the model as
		// strings.
		brandKupon.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		brandKupon.setBrandId(cursor.getString(cursor.getColumnIndex(COLUMN_BRAND_ID)));
		brandKupon.setAmount(cursor.getString(cursor.getColumnIndex(COLUMN_AMOUNT)));
		
		brandKupon.setImageTrM(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_TR_M)));
		brandKupon.setImageTrH(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_TR_H)));
		brandKupon.setImageTrXH(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_TR_XH)));
		
		brandKupon.setImageEnM(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_EN_M)));
		brandKupon.setImageEnH(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_EN_H)));
		brandKupon.setImageEnXH(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_EN_XH)));
		return brandKupon;
	}

	private ContentValues getContentValues(ISFBrandKupon brandKupon) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, brandKupon.getId());
		values.put(COLUMN_BRAND_ID, brandKupon.getBrandId());
		values.put(COLUMN_AMOUNT, brandKupon.getAmount());
		
		values.put(COLUMN_IMAGE_TR_M, brandKupon.getImageTrM());
		values.put(COLUMN_IMAGE_TR_H, brandKupon.getImageTrH());
		values.put(COLUMN_IMAGE_TR_XH, brandKupon.getImageTrXH());
		
		values.put(COLUMN_IMAGE_EN_M, brandKupon.getImageEnM());
		values.put(COLUMN_IMAGE_EN_H, brandKupon.getImageEnH());
		values.put(COLUMN_IMAGE_EN_XH, brandKupon.getImageEnXH());

		return values;
	}

	public ArrayList<ISFBrandKupon> getAll() {
		ArrayList<ISFBrandKupon> ISFBrandKupons = new ArrayList<ISFBrandKupon>();

		// Null projection, selection and ordering return every column of every row in SQLite's
		// scan order. An empty table gives an empty list, never null.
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
			ISFBrandKupon brandKupon = createFromCursor(cursor);
			ISFBrandKupons.add(brandKupon);
		}

		cursor.close();
		return ISFBrandKupons;
	}
	
	public ISFBrandKupon get(String id) {
		ISFBrandKupon brandKupon = null;
		
		String selection = COLUMN_ID + "=?";
		// The id is bound as text. The id column's INTEGER affinity converts text such as "7" to
		// the integer 7 before comparing, so string ids match stored numbers.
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
			brandKupon = createFromCursor(cursor);
		}
		
		cursor.close();
		return brandKupon;
	}

	/**
	 * Returns the row ID SQLite assigns, or -1 if the insert fails. The id column itself is
	 * written from the model, not generated.
	 */
	public long insert(ISFBrandKupon brandKupon) {
		ContentValues values = getContentValues(brandKupon);

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		long index = db.insert(
			TABLE_NAME,
			null,
			values
		);

		return index;
	}

	public void update(ISFBrandKupon brandKupon) {
		ContentValues values = getContentValues(brandKupon);
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(brandKupon.getId()) };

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
