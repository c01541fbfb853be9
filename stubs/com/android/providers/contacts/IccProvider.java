/*
 * Stand-in for the SIM card's phone book (authority icc, content://icc/adn), which Robolectric does
 * not have: the entries (tag = name, number) are kept in memory, numbered from 1 in the order they
 * were added. The tests and the run register it with Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class IccProvider extends ContentProvider {
	private final List<ContentValues> adn = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < adn.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int j = 0; j < projection.length; j++) {
				row[j] = "_id".equals(projection[j]) ? Integer.valueOf(i + 1) : adn.get(i).get(projection[j]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		adn.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, adn.size());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
