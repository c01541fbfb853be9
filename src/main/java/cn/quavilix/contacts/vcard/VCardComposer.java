package cn.quavilix.contacts.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Writes raw contacts as vCards, one per createOneEntry() call, and hands each to its handlers. The
 * type chooses vCard 2.1 (non-ASCII values quoted-printable in UTF-8) or 3.0 (UTF-8 as is).
 */
public class VCardComposer {
	/** Whether photos are written. */
	public static boolean HAS_PHOTO = true;

	/** Receives each vCard written. */
	public interface OneEntryHandler {
		boolean onEntryCreated(String vcard);

		void onTerminate();
	}

	/** Writes the vCards to a stream in UTF-8 and closes it at the end. */
	public class HandlerForOutputStream implements OneEntryHandler {
		private final OutputStream mOutputStream;

		public HandlerForOutputStream(OutputStream outputStream) {
			mOutputStream = outputStream;
		}

		@Override
		public boolean onEntryCreated(String vcard) {
			try {
				mOutputStream.write(vcard.getBytes(StandardCharsets.UTF_8));
				return true;
			} catch (IOException e) {
				mErrorReason = "Failed to write the vCard: " + e;
				return false;
			}
		}

		@Override
		public void onTerminate() {
			try {
				mOutputStream.close();
			} catch (IOException e) {
				mErrorReason = "Failed to close the vCard file: " + e;
			}
		}
	}

	private static final String[] DATA_COLUMNS = { Data.MIMETYPE, "data1", "data2", "data3", "data4", "data5",
			"data6", "data7", "data8", "data9", "data10", "data15" };

	private final ContentResolver mResolver;
	private final boolean mIsV30;
	private final boolean mCareHandlerErrors;
	private final List<OneEntryHandler> mHandlers = new ArrayList<OneEntryHandler>();
	private Cursor mCursor;
	private String mErrorReason = "No error";

	public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
		mResolver = context.getContentResolver();
		mIsV30 = VCardConfig.isV30(vcardType);
		mCareHandlerErrors = careHandlerErrors;
	}

	public void addHandler(OneEntryHandler handler) {
		mHandlers.add(handler);
	}

	/** Selects every raw contact not deleted. */
	public boolean init() {
		return init(RawContacts.DELETED + "=0", null);
	}

	/** Selects the raw contacts that match; false (see getErrorReason()) when that fails. */
	public boolean init(String selection, String[] selectionArgs) {
		mCursor = mResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, selection, selectionArgs,
				null);
		if (mCursor == null) {
			mErrorReason = "Failed to read the contacts";
			return false;
		}
		mCursor.moveToFirst();
		return true;
	}

	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	public boolean isAfterLast() {
		return mCursor == null || mCursor.isAfterLast();
	}

	/** Writes the next contact; false when a handler failed. */
	public boolean createOneEntry() {
		String vcard = compose(mCursor.getString(0));
		mCursor.moveToNext();
		boolean ok = true;
		for (OneEntryHandler handler : mHandlers) {
			ok &= handler.onEntryCreated(vcard);
		}
		return ok || !mCareHandlerErrors;
	}

	public void terminate() {
		for (OneEntryHandler handler : mHandlers) {
			handler.onTerminate();
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	public String getErrorReason() {
		return mErrorReason;
	}

	private String compose(String rawContactId) {
		StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:").append(mIsV30 ? "3.0" : "2.1").append("\r\n");
		List<String> groups = new ArrayList<String>();
		Cursor c = mResolver.query(Data.CONTENT_URI, DATA_COLUMNS, Data.RAW_CONTACT_ID + "=?",
				new String[] { rawContactId }, null);
		while (c.moveToNext()) {
			String mimeType = c.getString(0);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// family;given;middle;prefix;suffix
				append(vcard, "N", null, escape(c.getString(3)) + ";" + escape(c.getString(2)) + ";"
						+ escape(c.getString(5)) + ";" + escape(c.getString(4)) + ";" + escape(c.getString(6)));
				append(vcard, "FN", null, escape(c.getString(1)));
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				int type = c.getInt(2);
				append(vcard, "TEL", type == Phone.TYPE_HOME ? "HOME" : type == Phone.TYPE_MOBILE ? "CELL"
						: type == Phone.TYPE_WORK ? "WORK" : type == Phone.TYPE_FAX_WORK ? "WORK;FAX"
								: type == Phone.TYPE_FAX_HOME ? "HOME;FAX" : type == Phone.TYPE_PAGER ? "PAGER" : "VOICE",
						escape(c.getString(1)));
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
				int type = c.getInt(2);
				append(vcard, "EMAIL", type == Email.TYPE_HOME ? "HOME" : type == Email.TYPE_WORK ? "WORK"
						: type == Email.TYPE_MOBILE ? "CELL" : "INTERNET", escape(c.getString(1)));
			} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
				int protocol = c.isNull(5) ? -1 : c.getInt(5);
				if (protocol >= 0 && protocol < VCardEntryConstructor.IM_PROPERTIES.size()) {
					append(vcard, VCardEntryConstructor.IM_PROPERTIES.get(protocol), null, escape(c.getString(1)));
				}
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
				append(vcard, "ORG", null, escape(c.getString(1)));
				append(vcard, "TITLE", null, escape(c.getString(4)));
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
				int type = c.getInt(2);
				// pobox;extended;street;city;region;postcode;country
				append(vcard, "ADR", type == StructuredPostal.TYPE_HOME ? "HOME" : type == StructuredPostal.TYPE_WORK
						? "WORK" : null, ";;" + escape(c.getString(4)) + ";" + escape(c.getString(7)) + ";"
						+ escape(c.getString(8)) + ";" + escape(c.getString(9)) + ";" + escape(c.getString(10)));
			} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
				append(vcard, "NOTE", null, escape(c.getString(1)));
			} else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType) && HAS_PHOTO && !c.isNull(11)) {
				String photo = Base64.getEncoder().encodeToString(c.getBlob(11));
				vcard.append("PHOTO;ENCODING=").append(mIsV30 ? "b" : "BASE64").append(";TYPE=PNG:");
				for (int i = 0; i < photo.length(); i += 72) {
					vcard.append(i == 0 ? "" : "\r\n ").append(photo, i, Math.min(photo.length(), i + 72));
				}
				vcard.append("\r\n\r\n");
			} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
				Cursor g = mResolver.query(Groups.CONTENT_URI, new String[] { Groups.TITLE }, Groups._ID + "=?",
						new String[] { c.getString(1) }, null);
				if (g.moveToFirst() && !g.isNull(0)) {
					groups.add(escape(g.getString(0)).replace(",", "\\,"));
				}
				g.close();
			}
		}
		c.close();
		append(vcard, "CATEGORIES", null, TextUtils.join(",", groups));
		return vcard.append("END:VCARD\r\n").toString();
	}

	/** Writes one property line, unless the value is empty. */
	private void append(StringBuilder vcard, String name, String type, String value) {
		if (value.replace(";", "").length() == 0) {
			return;
		}
		vcard.append(name);
		if (type != null) {
			vcard.append(mIsV30 ? ";TYPE=" + type.replace(";", ";TYPE=") : ";" + type);
		}
		if (!mIsV30 && !StandardCharsets.US_ASCII.newEncoder().canEncode(value)) {
			StringBuilder encoded = new StringBuilder();
			for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
				int u = b & 0xff;
				encoded.append(u > 32 && u < 127 && u != '=' ? String.valueOf((char) u) : String.format("=%02X", u));
			}
			vcard.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE");
			value = encoded.toString();
		}
		vcard.append(':').append(value).append("\r\n");
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace("\r\n", "\\n")
				.replace("\n", "\\n");
	}
}
