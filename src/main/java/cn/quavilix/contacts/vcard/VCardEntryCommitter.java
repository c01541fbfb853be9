package cn.quavilix.contacts.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Saves each contact read from a vCard as a new raw contact with its data rows, and adds it to its
 * groups, creating a group that does not exist yet. A vCard with no data saves nothing.
 */
public class VCardEntryCommitter implements VCardEntryHandler {
	private final ContentResolver mResolver;
	private final ArrayList<Uri> mCreatedUris = new ArrayList<Uri>();

	public VCardEntryCommitter(ContentResolver resolver) {
		mResolver = resolver;
	}

	/** The raw contacts saved so far. */
	public ArrayList<Uri> getCreatedUris() {
		return mCreatedUris;
	}

	@Override
	public void onEntryCreated(VCardEntry entry) {
		if (entry.rows.isEmpty() && entry.groups.isEmpty()) {
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, entry.account == null ? null : entry.account.name)
				.withValue(RawContacts.ACCOUNT_TYPE, entry.account == null ? null : entry.account.type).build());
		for (ContentValues row : entry.rows) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(row)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
		}
		for (String group : entry.groups) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId(group)).build());
		}
		try {
			mCreatedUris.add(mResolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
		} catch (RemoteException e) {
			Log.e("contacts", "vCard entry not saved: " + e);
		} catch (OperationApplicationException e) {
			Log.e("contacts", "vCard entry not saved: " + e);
		}
	}

	private long groupId(String title) {
		Cursor c = mResolver.query(Groups.CONTENT_URI, new String[] { Groups._ID }, Groups.DELETED + "=0 and "
				+ Groups.TITLE + "=?", new String[] { title }, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		values.put(Groups.GROUP_VISIBLE, 1);
		return ContentUris.parseId(mResolver.insert(Groups.CONTENT_URI, values));
	}
}
