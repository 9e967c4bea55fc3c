/*
 * Maps ISFTweet objects to and from rows of the "tweet" table. Every call fetches a database from
 * the shared ISFStoreDatabase helper. createFromCursor and getContentValues hold the only column
 * mappings, matching the four columns of TABLE_CREATE.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.ISFTweet;

public class ISFTweetTable {
	public static final String TABLE_NAME = "tweet";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_CREATED_AT = "created_at";
	
	/**
	 * Has no key or unique constraint, so inserting the same tweet twice stores two rows with the
	 * same id.
	 */
	public static final String TABLE_CREATE =
			"CREATE TABLE "+TABLE_NAME+"(" +
			COLUMN_ID+" INTEGER," +
			COLUMN_USER_ID+" INTEGER," +
			COLUMN_TEXT+" VARCHAR(50)," +
			COLUMN_CREATED_AT+" INTEGER);";
	
	private ISFStoreDatabase storeDatabase;

	public ISFTweetTable(ISFStoreDatabase storeDatabase) {
		this.storeDatabase = storeDatabase;
	}
	
	/**
	 * Reads the current cursor row. The ids come back as text and created_at as a long.
	 */
	private ISFTweet createFromCursor(Cursor cursor) {
		ISFTweet tweet = new ISFTweet();
		tweet.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		tweet.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		tweet.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
		tweet.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_AT)));
		return tweet;
	}
	
	private ContentValues getContentValues(ISFTweet tweet) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, tweet.getId());
		values.put(COLUMN_USER_ID, tweet.getUserId());
		values.put(COLUMN_TEXT, tweet.getText());
		values.put(COLUMN_CREATED_AT, tweet.getDate());
		return values;
	}
	
	/**
	 * DatabaseUtils.queryNumEntries runs a COUNT over the whole table, covering every user.
	 */
	public long getCount() {
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	}
	
	public ArrayList<ISFTweet> getAll() {
		ArrayList<ISFTweet> tweets = new ArrayList<ISFTweet>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ISFTweet tweet = createFromCursor(cursor);
			tweets.add(tweet);
		}
		cursor.close();
		return tweets;
	}
	
	public ArrayList<ISFTweet> getAllByUserId(String userId) {
		String where = COLUMN_USER_ID+"=?";
		ArrayList<ISFTweet> tweets = new ArrayList<ISFTweet>();
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		// No orderBy is passed, so rows arrive in whatever order SQLite returns them. A null
		// userId is bound as the text "null".
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(userId) }, null, null, null);
		while (cursor.moveToNext()) {
			ISFTweet tweet = createFromCursor(cursor);
			tweets.add(tweet);
		}
		cursor.close();
		return tweets;
	}
	
	public ISFTweet get(String id) {
		String where = COLUMN_ID+"=?";
		ISFTweet tweet = null;
		SQLiteDatabase db = storeDatabase.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, where, new String[] { String.valueOf(id) }, null, null, null);
		// Yields null for an empty result, and otherwise only the first matching row.
		if (cursor.moveToFirst()) {
			tweet = createFromCursor(cursor);
		}
		cursor.close();
		return tweet;
	}
	
	public long insert(ISFTweet tweet) {
		ContentValues values = getContentValues(tweet);
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Returns the rowid SQLite assigns, or -1 on failure, not the tweet's id.
		long index = db.insert(TABLE_NAME, null, values);
		return index;
	}
	
	public void update(ISFTweet tweet) {
		ContentValues values = getContentValues(tweet);
		String where = COLUMN_ID+"=?";
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Overwrites all four columns in every row whose id equals the tweet's id. The
		// affected-row count is dropped.
		db.update(TABLE_NAME, values, where, new String[] { String.valueOf(tweet.getId()) });
	}
	
	public void delete(String id) {
		String where = COLUMN_ID+"=?";
		SQLiteDatabase db = storeDatabase.getWritableDatabase();
		// Deletes all rows with that id and silently does nothing when none exist.
		db.delete(TABLE_NAME, where, new String[] { String.valueOf(id) });
	}
}
