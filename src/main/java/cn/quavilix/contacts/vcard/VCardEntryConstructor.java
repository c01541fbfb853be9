package cn.quavilix.contacts.vcard;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import cn.quavilix.contacts.util.QuotedPrintable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns the properties of each vCard into contact data rows (name, phones, e-mails, IM, company
 * and title, address, note, photo, groups) and hands the finished entry to its handlers.
 */
public class VCardEntryConstructor implements VCardInterpreter {
	/** IM properties, at the index of their protocol (Im.PROTOCOL_AIM = 0 ... PROTOCOL_JABBER = 7). */
	static final List<String> IM_PROPERTIES = Arrays.asList("X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
			"X-GOOGLE-TALK", "X-ICQ", "X-JABBER");

	private final Account mAccount;
	private final String mCharset;
	private final List<VCardEntryHandler> mHandlers = new ArrayList<VCardEntryHandler>();
	private VCardEntry mEntry;

	public VCardEntryConstructor(int vcardType, Account account, String charset) {
		mAccount = account;
		mCharset = charset == null ? "UTF-8" : charset;
	}

	public void addEntryHandler(VCardEntryHandler handler) {
		mHandlers.add(handler);
	}

	/** Drops the vCard read so far, before the file is read again. */
	public void clear() {
		mEntry = null;
	}

	@Override
	public void startEntry() {
		mEntry = new VCardEntry(mAccount);
	}

	@Override
	public void endEntry() {
		for (VCardEntryHandler handler : mHandlers) {
			handler.onEntryCreated(mEntry);
		}
		mEntry = null;
	}

	@Override
	public void property(String name, Map<String, List<String>> params, String rawValue) {
		List<String> types = params.containsKey("TYPE") ? params.get("TYPE") : Collections.<String> emptyList();
		String encoding = params.containsKey("ENCODING") ? params.get("ENCODING").get(0) : "";
		if ("PHOTO".equals(name)) {
			if ("B".equalsIgnoreCase(encoding) || "BASE64".equalsIgnoreCase(encoding)) {
				row(Photo.CONTENT_ITEM_TYPE).put(Photo.PHOTO, Base64.getMimeDecoder().decode(rawValue));
			}
			return;
		}
		String charset = params.containsKey("CHARSET") ? params.get("CHARSET").get(0) : mCharset;
		byte[] bytes = rawValue.getBytes(StandardCharsets.ISO_8859_1);
		String value = "QUOTED-PRINTABLE".equalsIgnoreCase(encoding) ? QuotedPrintable.decode(bytes, charset)
				: new String(bytes, Charset.isSupported(charset) ? Charset.forName(charset) : StandardCharsets.UTF_8);
		List<String> parts = split(value, ';');
		if ("N".equals(name)) {
			ContentValues row = nameRow();
			row.put(StructuredName.FAMILY_NAME, part(parts, 0));
			row.put(StructuredName.GIVEN_NAME, part(parts, 1));
			row.put(StructuredName.MIDDLE_NAME, part(parts, 2));
			row.put(StructuredName.PREFIX, part(parts, 3));
			row.put(StructuredName.SUFFIX, part(parts, 4));
		} else if ("FN".equals(name)) {
			nameRow().put(StructuredName.DISPLAY_NAME, unescape(value));
		} else if ("TEL".equals(name)) {
			ContentValues row = row(Phone.CONTENT_ITEM_TYPE);
			row.put(Phone.NUMBER, unescape(value));
			row.put(Phone.TYPE, has(types, "FAX") ? (has(types, "HOME") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK)
					: has(types, "CELL") ? Phone.TYPE_MOBILE : has(types, "PAGER") ? Phone.TYPE_PAGER
							: has(types, "WORK") ? Phone.TYPE_WORK : has(types, "HOME") ? Phone.TYPE_HOME : Phone.TYPE_OTHER);
		} else if ("EMAIL".equals(name)) {
			ContentValues row = row(Email.CONTENT_ITEM_TYPE);
			row.put(Email.ADDRESS, unescape(value));
			row.put(Email.TYPE, has(types, "HOME") ? Email.TYPE_HOME : has(types, "WORK") ? Email.TYPE_WORK
					: has(types, "CELL") ? Email.TYPE_MOBILE : Email.TYPE_OTHER);
		} else if (IM_PROPERTIES.contains(name)) {
			ContentValues row = row(Im.CONTENT_ITEM_TYPE);
			row.put(Im.DATA, unescape(value));
			row.put(Im.PROTOCOL, IM_PROPERTIES.indexOf(name));
		} else if ("ORG".equals(name)) {
			organizationRow().put(Organization.COMPANY, part(parts, 0));
		} else if ("TITLE".equals(name)) {
			organizationRow().put(Organization.TITLE, unescape(value));
		} else if ("ADR".equals(name)) {
			ContentValues row = row(StructuredPostal.CONTENT_ITEM_TYPE);
			row.put(StructuredPostal.TYPE, has(types, "HOME") ? StructuredPostal.TYPE_HOME
					: has(types, "WORK") ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER);
			row.put(StructuredPostal.STREET, part(parts, 2));
			row.put(StructuredPostal.CITY, part(parts, 3));
			row.put(StructuredPostal.REGION, part(parts, 4));
			row.put(StructuredPostal.POSTCODE, part(parts, 5));
			row.put(StructuredPostal.COUNTRY, part(parts, 6));
		} else if ("NOTE".equals(name)) {
			row(Note.CONTENT_ITEM_TYPE).put(Note.NOTE, unescape(value));
		} else if ("CATEGORIES".equals(name)) {
			for (String group : split(value, ',')) {
				if (group.length() > 0) {
					mEntry.groups.add(group);
				}
			}
		}
	}

	private ContentValues row(String mimeType) {
		ContentValues row = new ContentValues();
		row.put(Data.MIMETYPE, mimeType);
		mEntry.rows.add(row);
		return row;
	}

	private ContentValues nameRow() {
		return firstRow(StructuredName.CONTENT_ITEM_TYPE);
	}

	private ContentValues organizationRow() {
		ContentValues row = firstRow(Organization.CONTENT_ITEM_TYPE);
		row.put(Organization.TYPE, Organization.TYPE_WORK);
		return row;
	}

	private ContentValues firstRow(String mimeType) {
		for (ContentValues row : mEntry.rows) {
			if (mimeType.equals(row.getAsString(Data.MIMETYPE))) {
				return row;
			}
		}
		return row(mimeType);
	}

	private static boolean has(List<String> types, String type) {
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	private static String part(List<String> parts, int index) {
		return index < parts.size() ? parts.get(index) : "";
	}

	private static String unescape(String value) {
		return split(value, (char) 0).get(0);
	}

	/** Splits at each separator that no backslash escapes, and drops the escapes ("\n" is a line break). */
	static List<String> split(String value, char separator) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char escaped = value.charAt(++i);
				part.append(escaped == 'n' || escaped == 'N' ? '\n' : escaped);
			} else if (c == separator) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.add(part.toString());
		return parts;
	}
}
