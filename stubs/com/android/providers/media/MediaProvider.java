/*
 * Stand-in for the host's MediaStore provider (authority "media"), which Robolectric does not
 * have. One table of files with the columns the app's scans read; the images, audio and video
 * URIs see the rows of their media_type, external/file and external/other_files see them all.
 * Tests and the run register it with Robolectric.setupContentProvider(MediaProvider.class,
 * "media") and insert rows (with "_data" and "_size" at least) through the MediaStore URIs.
 * A delete removes the rows' files too and notifies the URI, which the cursors of a query watch.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

public class MediaProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
						+ " _display_name TEXT, title TEXT, _size INTEGER DEFAULT 0, mime_type TEXT,"
						+ " media_type INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0,"
						+ " date_modified INTEGER DEFAULT 0, bucket_display_name TEXT,"
						+ " orientation INTEGER DEFAULT 0, album TEXT, artist TEXT,"
						+ " duration INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The media_type a URI stands for, or -1 for all files. */
	private static int mediaType(Uri uri) {
		String path = uri.getPath();
		if (path.contains("/images/")) {
			return 1;
		} else if (path.contains("/audio/")) {
			return 2;
		} else if (path.contains("/video/")) {
			return 3;
		}
		return -1;
	}

	private static String where(Uri uri, String selection) {
		int type = mediaType(uri);
		String own = type < 0 ? null : "media_type=" + type;
		if (selection == null || selection.trim().length() == 0) {
			return own;
		}
		return own == null ? selection : own + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("files");
		// The type goes in apart from the selection, as the platform's provider does, so that a
		// selection may close its parenthesis and add a GROUP BY (the gallery's album query).
		if (mediaType(uri) > 0) {
			builder.appendWhere("media_type=" + mediaType(uri));
		}
		Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String data = row.getAsString("_data");
		if (data != null && !row.containsKey("_display_name")) {
			row.put("_display_name", data.substring(data.lastIndexOf('/') + 1));
		}
		if (mediaType(uri) > 0) {
			row.put("media_type", mediaType(uri));
		}
		long id = helper.getWritableDatabase().insert("files", null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update("files", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// as the host's provider, the media files go with their rows
		Cursor files = helper.getReadableDatabase().query("files", new String[] {"_data"}, where(uri, selection),
				selectionArgs, null, null, null);
		while (files.moveToNext()) {
			if (files.getString(0) != null) {
				new File(files.getString(0)).delete();
			}
		}
		files.close();
		int count = helper.getWritableDatabase().delete("files", where(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
