/*
 * Serves the app's two SQLite tables through a ContentProvider and picks the table from the URI
 * path: "category" reaches the category table, and every other path reaches the paste-data table.
 * The database is opened lazily through DatabaseHelper, which creates both tables the first time
 * the file is made. "pastedata/all" swaps in a fixed selection for a category's top-level listing.
 * An insert on "begin" or "commit" opens or closes a transaction on the shared writable database
 * instead of adding a row.
 */
package com.melranix.copipe;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://com.melranix.copipe.provider over SQLite. Rows are read by their index in
 * Category.FIELD and PasteData.FIELD, so the columns are created in that order.
 */
public class DataProvider extends ContentProvider {

	private static final int CATEGORY = 1;
	private static final int PASTEDATA = 2;
	private static final int PASTEDATA_ALL = 3;
	private static final int BEGIN = 4;
	private static final int COMMIT = 5;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.melranix.copipe.provider", "category", CATEGORY);
		MATCHER.addURI("com.melranix.copipe.provider", "pastedata", PASTEDATA);
		MATCHER.addURI("com.melranix.copipe.provider", "pastedata/all", PASTEDATA_ALL);
		MATCHER.addURI("com.melranix.copipe.provider", "begin", BEGIN);
		MATCHER.addURI("com.melranix.copipe.provider", "commit", COMMIT);
	}

	private SQLiteOpenHelper helper;

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "copipe.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps ids from being reused after deletes. The defaults give a new row
			// order 0, the unlocked state and parent 0, which is the top level.
			db.execSQL("CREATE TABLE " + Category.TABLE_NAME + " (" + Category._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Category.NAME + " TEXT, " + Category.ORDER + " INTEGER DEFAULT 0, " + Category.LOCK + " INTEGER DEFAULT 0, "
					+ Category.CREATED + " INTEGER, " + Category.MODIFIED + " INTEGER)");
			db.execSQL("CREATE TABLE " + PasteData.TABLE_NAME + " (" + PasteData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ PasteData.CATEGORY_ID + " INTEGER, " + PasteData.PARENT_ID + " INTEGER DEFAULT 0, "
					+ PasteData.DATA_TYPE + " INTEGER, " + PasteData.DATA + " TEXT, " + PasteData.ORDER + " INTEGER DEFAULT 0, "
					+ PasteData.CREATED + " INTEGER, " + PasteData.MODIFIED + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Only an exact "category" match picks the category table. "pastedata", "pastedata/all",
	 * "begin", "commit" and unmatched paths all pick the paste-data table.
	 */
	private static String table(Uri uri) {
		return MATCHER.match(uri) == CATEGORY ? Category.TABLE_NAME : PasteData.TABLE_NAME;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (MATCHER.match(uri) == PASTEDATA_ALL) {
			// a category's folders, then its items at the top level; the args are category id, folder
			// type, category id, folder type
			selection = "(" + PasteData.CATEGORY_ID + " = ? AND " + PasteData.DATA_TYPE + " = ?) OR ("
					+ PasteData.CATEGORY_ID + " = ? AND " + PasteData.DATA_TYPE + " <> ? AND " + PasteData.PARENT_ID + " = 0)";
		}
		// For "pastedata/all" the caller's selectionArgs and sortOrder still apply. With args
		// {"7", t, "7", t}, where t is the folder type, it returns category 7's folders at any
		// level plus its non-folder rows whose parent is 0.
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case BEGIN:
			// The transaction belongs to the calling thread, so the later "commit" insert must
			// come from the same thread for the writes in between to be grouped.
			db.beginTransaction();
			return uri;
		case COMMIT:
			db.setTransactionSuccessful();
			db.endTransaction();
			return uri;
		}
		// CREATED and MODIFIED are always overwritten with the current time, for either table, so
		// a caller can only change them later through update.
		long now = System.currentTimeMillis();
		values.put(PasteData.CREATED, now);
		values.put(PasteData.MODIFIED, now);
		// The returned URI ends with the new row id, or with -1 when SQLite rejects the insert.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
