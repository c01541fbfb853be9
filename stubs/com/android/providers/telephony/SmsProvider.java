/*
 * Stand-in for the host's SMS provider (authority "sms"), which Robolectric does not have. One
 * table of messages with the columns the SMS observer reads; content://sms/inbox sees and makes
 * the received ones (type 1), content://sms all. A change notifies content://sms, as the platform
 * does. Tests and the run register it with Robolectric.setupContentProvider(SmsProvider.class, "sms").
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
						+ " date INTEGER DEFAULT 0, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static boolean inbox(Uri uri) {
		return "inbox".equals(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query("sms", projection,
				inbox(uri) ? (selection == null ? "type=1" : "type=1 AND (" + selection + ")") : selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (inbox(uri)) {
			row.put("type", 1);
		}
		if (!row.containsKey("date")) {
			row.put("date", System.currentTimeMillis());
		}
		long id = helper.getWritableDatabase().insert("sms", null, row);
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	/** Not used by the app: nothing is changed. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/** Not used by the app: nothing is deleted. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
