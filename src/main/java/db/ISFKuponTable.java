/*
 * Records coupons in the kupon table, each holding a brand coupon id, photo, tweet and check-in
 * ids, and a creation time. Rows map to ISFKupon objects in createFromCursor and back in
 * getContentValues. Lookups work by the row's own id and by each of the photo, tweet and check-in
 * ids, each returning the first match or null. All calls use the shared ISFStoreDatabase.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFKupon;

public class ISFKuponTable {

	public static final String TABLE_NAME = "kupon";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_BRAND_KUPON_ID = "brand_kupon_id";
	public static final String COLUMN_PHOTO_ID = "photo_id";
	public static final String COLUMN_TWEET_ID = "tweet_id";
	public static final String COLUMN_CHECKIN_ID = "checkin_id";
	public static final String COLUMN_CREATED_AT = "created_at";
	
	/**
	 * No column carries a key or uniqueness rule, so several coupons may share a photo, tweet or
	 * check-in id, and the getBy methods return only the first one found.
	 */
	public static final String TABLE_CREATE =
		"CREATE TABLE " + TABLE_NAME + "("
			+ COLUMN_ID + " INTEGER,"
			+ COLUMN_BRAND_KUPON_ID + " INTEGER,"
			+ COLUMN_PHOTO_ID + " INTEGER,"
			+ COLUMN_TWEET_ID + " INTEGER,"
			+ COLUMN_CHECKIN_ID + " INTEGER,"
			+ COLUMN_CREATED_AT + " INTEGER"
		+ ");";

	private ISFStoreDatabase storeDatabase;

	public ISFKuponTable(ISFStoreDatabase storeDatabase) {
		super();

		this.storeDatabase = storeDatabase;
	}

	private ISFKupon createFromCursor(Cursor cursor) {
		ISFKupon kupon = new ISFKupon();
		kupon.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		kupon.setBrandKuponId(cursor.getString(cursor.getColumnIndex(COLUMN_BRAND_KUPON_ID)));
		kupon.setPhotoId(cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO_ID)));
		kupon.setTweetId(cursor.getString(cursor.getColumnIndex(COLUMN_TWEET_ID)));
		kupon.setCheckinId(cursor.getString(cursor.getColumnIndex(COLUMN_CHECKIN_ID)));
		// created_at is read as a long, while all the id columns are read as strings.
		kupon.setCreatedAt(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_AT)));
		return kupon;
	}

	private ContentValues getContentValues(ISFKupon kupon) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, kupon.getId());
		values.put(COLUMN_BRAND_KUPON_ID, kupon.getBrandKuponId());
		values.put(COLUMN_PHOTO_ID, kupon.getPhotoId());
		values.put(COLUMN_TWEET_ID, kupon.getTweetId());
		values.put(COLUMN_CHECKIN_ID, kupon.getCheckinId());
		values.put(COLUMN_CREATED_AT, kupon.getCreatedAt());
		return values;
	}

	public ArrayList<ISFKupon> getAll() {
		ArrayList<ISFKupon> ISFKupons = new ArrayList<ISFKupon>();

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
			ISFKupon kupon = createFromCursor(cursor);
			ISFKupons.add(kupon);
		}

		cursor.close();
		return ISFKupons;
	}
	
	/**
	 * Returns the first coupon whose photo_id equals photoId, or null if none does. With no ORDER
	 * BY, which of several matches comes first is not fixed.
	 */
	public ISFKupon getByPhotoId(String photoId) {
		ISFKupon kupon = null;
		
		String selection = COLUMN_PHOTO_ID + "=?";
		String[] selectionArgs = { String.valueOf(photoId) };
		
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
			kupon = createFromCursor(cursor);
		}
		
		cursor.close();
		return kupon;
	}
	
	/**
	 * Same first-match-or-null lookup as getByPhotoId, but on tweet_id. The text argument matches
	 * stored integers through the column's INTEGER affinity.
	 */
	public ISFKupon getByTweetId(String tweetId) {
		ISFKupon kupon = null;
		
		String selection = COLUMN_TWEET_ID + "=?";
		String[] selectionArgs = { String.valueOf(tweetId) };
		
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
			kupon = createFromCursor(cursor);
		}
		
		cursor.close();
		return kupon;
	}
	
	/**
	 * First-match-or-null lookup on checkin_id, with the argument bound as text in the same way.
	 */
	public ISFKupon getByCheckinId(String checkinId) {
		ISFKupon kupon = null;
		
		String selection = COLUMN_CHECKIN_ID + "=?";
		String[] selectionArgs = { String.valueOf(checkinId) };
		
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
			kupon = createFromCursor(cursor);
		}
		
		cursor.close();
		return kupon;
	}
	
	/**
	 * Looks up by the coupon's own id and returns null when it is absent.
	 */
	public ISFKupon get(String id) {
		ISFKupon kupon = null;
		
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
			kupon = createFromCursor(cursor);
		}
		
		cursor.close();
		return kupon;
	}

	/**
	 * Writes all six columns from the model and returns SQLite's row ID, or -1 if the insert
	 * fails.
	 */
	public long insert(ISFKupon kupon) {
		ContentValues values = getContentValues(kupon);

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		long index = db.insert(
			TABLE_NAME,
			null,
			values
		);

		return index;
	}

	/**
	 * Replaces every column of all rows sharing the model's id, including the photo, tweet and
	 * check-in ids.
	 */
	public void update(ISFKupon kupon) {
		ContentValues values = getContentValues(kupon);
		String selection = COLUMN_ID + "=?";
		String[] selectionArgs = { String.valueOf(kupon.getId()) };

		SQLiteDatabase db = this.storeDatabase.getWritableDatabase();
		db.update(
			TABLE_NAME,
			values,
			selection,
			selectionArgs
		);
	}

	/**
	 * Deletes all rows with this id. The deleted-row count is discarded, so deleting an absent id
	 * does nothing and reports nothing.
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
