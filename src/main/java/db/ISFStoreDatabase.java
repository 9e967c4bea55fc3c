/*
 * Opens the app's single SQLite file through SQLiteOpenHelper and hands out one lazily built
 * object per table. Each table object keeps a reference back to this helper and asks it for a
 * readable or writable database on every call. SQLiteOpenHelper runs onCreate or onUpgrade the
 * first time such a database is actually opened, not when this helper is constructed.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ISFStoreDatabase extends SQLiteOpenHelper {
	private static final String TAG = "ISFStoreDatabase";
	private static final String DATABASE_NAME = "isf_store.db";
	/**
	 * Raise this whenever any TABLE_CREATE changes. Installs holding a lower stored version then
	 * pass through onUpgrade, which deletes all stored data.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private ISFUserTable userTable;
	private ISFBrandTable brandTable;
	private ISFBrandKuponTable brandKuponTable;
	private ISFDistrictTable districtTable;
	private ISFPointTable pointTable;
	private ISFEventTable eventTable;
	private ISFPhotoTable photoTable;
	private ISFTweetTable tweetTable;
	private ISFCheckinTable checkinTable;
	private ISFKuponTable kuponTable;

	public ISFStoreDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, creating all ten tables in one pass
	 * from each table class's TABLE_CREATE.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ISFUserTable.TABLE_CREATE);
		db.execSQL(ISFBrandTable.TABLE_CREATE);
		db.execSQL(ISFBrandKuponTable.TABLE_CREATE);
		db.execSQL(ISFDistrictTable.TABLE_CREATE);
		db.execSQL(ISFPointTable.TABLE_CREATE);
		db.execSQL(ISFEventTable.TABLE_CREATE);
		db.execSQL(ISFPhotoTable.TABLE_CREATE);
		db.execSQL(ISFTweetTable.TABLE_CREATE);
		db.execSQL(ISFCheckinTable.TABLE_CREATE);
		db.execSQL(ISFKuponTable.TABLE_CREATE);
	}

	/**
	 * Drops all ten tables, whatever oldVersion is, and then recreates them through onCreate, so
	 * every upgrade discards all local data. IF EXISTS keeps a missing table from aborting the
	 * drop sequence.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade oldVersion:"+oldVersion+" newVersion:"+newVersion);
		db.execSQL("DROP TABLE IF EXISTS "+ISFUserTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFBrandTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFBrandKuponTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFDistrictTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFPointTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFEventTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFPhotoTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFTweetTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFCheckinTable.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+ISFKuponTable.TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Each getter builds its table object on first use and returns that same instance afterwards.
	 * Any state kept inside a table object, such as the user table's cached current user,
	 * therefore lives as long as this helper.
	 */
	public ISFUserTable getUserTable() {
		if (userTable == null) {
			userTable = new ISFUserTable(this);
		}
		return userTable;
	}
	
	public ISFBrandTable getBrandTable() {
		if (brandTable == null) {
			brandTable = new ISFBrandTable(this);
		}
		return brandTable;
	}
	
	public ISFBrandKuponTable getBrandKuponTable() {
		if (brandKuponTable == null) {
			brandKuponTable = new ISFBrandKuponTable(this);
		}
		return brandKuponTable;
	}
	
	public ISFDistrictTable getDistrictTable() {
		if (districtTable == null) {
			districtTable = new ISFDistrictTable(this);
		}
		return districtTable;
	}
	
	public ISFPointTable getPointTable() {
		if (pointTable == null) {
			pointTable = new ISFPointTable(this);
		}
		return pointTable;
	}
	
	public ISFEventTable getEventTable() {
		if (eventTable == null) {
			eventTable = new ISFEventTable(this);
		}
		return eventTable;
	}
	
	public ISFPhotoTable getPhotoTable() {
		if (photoTable == null) {
			photoTable = new ISFPhotoTable(this);
		}
		return photoTable;
	}
	
	public ISFTweetTable getTweetTable() {
		if (tweetTable == null) {
			tweetTable = new ISFTweetTable(this);
		}
		return tweetTable;
	}
	
	public ISFCheckinTable getCheckinTable() {
		if (checkinTable == null) {
			checkinTable = new ISFCheckinTable(this);
		}
		return checkinTable;
	}
	
	public ISFKuponTable getKuponTable() {
		if (kuponTable == null) {
			kuponTable = new ISFKuponTable(this);
		}
		return kuponTable;
	}

}
