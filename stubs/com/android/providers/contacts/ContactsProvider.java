/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It keeps raw contacts, their data rows and groups in an in-memory SQLite database,
 * with only the URIs and columns that the contacts web app uses: raw_contacts, data, data/phones,
 * groups, groups_summary (summ_count) and phone_lookup. There is no aggregation, so a contact is
 * its raw contact; a deleted raw contact or group is removed at once, with its data rows or
 * memberships. The tests and the run register it with Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;

public class ContactsProvider extends ContentProvider {
	private static final String[] TABLES = { "raw_contacts", "data", "phones", "groups", "groups_summary" };
	private static final int PHONE_LOOKUP = TABLES.length;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String[] paths = { "raw_contacts", "data", "data/phones", "groups", "groups_summary", "phone_lookup/*" };
		for (int i = 0; i < paths.length; i++) {
			MATCHER.addURI(ContactsContract.AUTHORITY, paths[i], i);
		}
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw_contacts (_id integer primary key autoincrement, account_name text,"
				+ " account_type text, aggregation_mode integer, starred integer not null default 0,"
				+ " deleted integer not null default 0, display_name text, sort_key text)");
		StringBuilder data = new StringBuilder("create table data (_id integer primary key autoincrement,"
				+ " raw_contact_id integer, mimetype text");
		for (int i = 1; i <= 14; i++) {
			data.append(", data").append(i).append(" text");
		}
		db.execSQL(data.append(", data15 blob)").toString());
		db.execSQL("create table groups (_id integer primary key autoincrement, title text, notes text,"
				+ " group_visible integer, deleted integer not null default 0, system_id text, account_name text,"
				+ " account_type text)");
		db.execSQL("create view phones as select data.*, display_name, sort_key, starred from data join raw_contacts"
				+ " on raw_contact_id = raw_contacts._id where mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("create view groups_summary as select groups.*, (select count(*) from data where mimetype = '"
				+ GroupMembership.CONTENT_ITEM_TYPE + "' and data1 = groups._id) as summ_count from groups");
		return true;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		if (match == PHONE_LOOKUP) {
			// the stored number, without '-' and blanks, ends with the one looked up
			return db.query("(select raw_contact_id as _id, starred, display_name, data1 as number from phones"
					+ " where replace(replace(data1, '-', ''), ' ', '') like ?)", projection, null,
					new String[] { "%" + uri.getLastPathSegment() }, null, null, sortOrder);
		}
		return db.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = TABLES[match(uri)];
		values = new ContentValues(values);
		if (values.containsKey(RawContacts.STARRED) && values.get(RawContacts.STARRED) == null) {
			values.remove(RawContacts.STARRED);
		}
		String mimeType = values.getAsString(Data.MIMETYPE);
		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && values.get("data4") == null && values.get(Phone.NUMBER) != null) {
			// the number reversed, for searching by its end
			values.put("data4", new StringBuilder(values.getAsString(Phone.NUMBER)).reverse().toString());
		}
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && values.get(StructuredName.DISPLAY_NAME) == null) {
			ArrayList<String> parts = new ArrayList<String>();
			for (String key : new String[] { StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
					StructuredName.FAMILY_NAME, StructuredName.SUFFIX }) {
				if (!TextUtils.isEmpty(values.getAsString(key))) {
					parts.add(values.getAsString(key));
				}
			}
			values.put(StructuredName.DISPLAY_NAME, TextUtils.join(" ", parts));
		}
		long id = db.insert(table, null, values);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			String name = values.getAsString(StructuredName.DISPLAY_NAME);
			db.execSQL("update raw_contacts set display_name = ?, sort_key = ? where _id = ?", new Object[] { name, name,
					values.get(Data.RAW_CONTACT_ID) });
		}
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLES[match(uri)], values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = TABLES[match(uri)];
		String where = TextUtils.isEmpty(selection) ? "1" : selection;
		if ("raw_contacts".equals(table)) {
			db.delete("data", "raw_contact_id in (select _id from raw_contacts where " + where + ")", selectionArgs);
		} else if ("groups".equals(table)) {
			db.delete("data", "mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE
					+ "' and data1 in (select _id from groups where " + where + ")", selectionArgs);
		}
		return db.delete(table, where, selectionArgs);
	}

	/** All or nothing, as on a phone. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
