/*
 * Provides a servlet base whose helpers read and change the Android contacts database through a
 * ContentResolver, and also read the call log, SMS/MMS threads and ringtones and scale images.
 * init must run before any helper, because it takes the resolver and the Android Context from
 * servlet context attributes. The resolver lives in a static field, so all instances share
 * whichever one was set last. Lookups go from phone numbers to aggregate contact ids to raw
 * contact ids. The fetchOnePerson* methods then walk one raw contact's Data rows and dispatch on
 * each row's MIME type to fill a domain object, while the group helpers find or create groups by
 * title and add membership rows.
 */
package cn.quavilix.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.Contact;
import cn.quavilix.contacts.domain.ContactDetailJson;
import cn.quavilix.contacts.domain.Field;
import cn.quavilix.contacts.domain.RingStone;
import cn.quavilix.contacts.domain.UIRight;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * <pre>
 * 功能说明：Servlet基类
 * </pre>
 */
public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;

	public static final String UTF_8 = "utf-8";
	public static final String CONTENT_TYPE_JSON = "applicatioin/json;charset=" + UTF_8;
	public static final String CONTENT_TYPE_STREAM = "applicatioin/OCTET-STREAM;charset=" + UTF_8;
	public static final String CONTENT_TYPE_TEXT_JSON = "text/html;charset=" + UTF_8;
	public static final String DIR_DIVIDE = "-@-@-";

	/**
	 * Shared by every instance of every subclass; it stays null until the first init stores the
	 * container's resolver.
	 */
	public static ContentResolver resolver = null;

	/**
	 * Computed once at class load from the external storage root; the static block below creates
	 * its last directory level.
	 */
	public static final String SDCARD_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/contacts";
	static {
		// mkdir creates only the last directory level, so the parent "quavilix" must already
		// exist for this to succeed.
		File dirFile = new File(SDCARD_BASE_DIR);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
	}

	/**
	 * phoneNoPrefix keeps this many trailing characters; getContactIDsByBestFrields applies the
	 * same 11 as a literal.
	 */
	static int MOBILE_PHONE_LENGTH = 11;

	public static final String TAG = "contacts";
	/**
	 * Set in init to the host application's package name.
	 */
	public String proofOfLife = null;
	/**
	 * Android Context taken from the container in init; getRingTone needs it, so init must have
	 * run first.
	 */
	public Context androidContext = null;
	public static final String ID = "id";
	public static final String SEARCH = "search";
	public static final String CATA = "cata";
	public static final String MATA = "mata";
	public static final String EX = "ex";
	/**
	 * ALL and STAR select the counting query in getContactCount(String); the match is
	 * case-insensitive.
	 */
	public static final String ALL = "all";
	public static final String STAR = "star";
	public static final String ALL_TITLE = "所有联系人";
	public static final String STAR_TITLE = "加星联系人";
	public static final String NO_GROUP_TITLE = "未分组联系人";

	/**
	 * Makes getContactCount delegate to the recent-call count in getContactIDsByBestFrields.
	 */
	public static final String BEST_FRIEND = "bestfriend";
	public static final String BEST_FRIEND_TITLE = "最近联系";
	// 未分组
	public static final String NO_GROUP = "nogroup";
	// 所有的组
	public static final String GROUP = "group";

	/**
	 * SMS/MMS conversation threads; getBestFrields reads their space-separated recipient_ids and
	 * resolves each id against CANONICAL_ADDRESSES_URI.
	 */
	public final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
	public final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

	/**
	 * Reads the whole stream into a byte array and closes it.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop, and a
		// partial read writes only len bytes.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so the config is stored; the Context is used immediately, so a
		// missing context attribute makes init throw NullPointerException.
		super.init(config);
		resolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		androidContext = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		proofOfLife = androidContext.getApplicationInfo().packageName;
	}

	/**
	 * Keeps the last 11 characters of a longer address, dropping a leading dial or country prefix;
	 * e.g. "0012345678901" (13 chars) gives substring(2, 13) = "12345678901". Addresses of 11
	 * characters or fewer come back unchanged, and a null address throws.
	 */
	public String phoneNoPrefix(String address) {
		String phone = address;
		int length = address.length();
		if (length > MOBILE_PHONE_LENGTH) {
			phone = address.substring(length - MOBILE_PHONE_LENGTH, length);
		}
		return phone;
	}

	/**
	 * Decodes the image downsampled to roughly 50px high and encodes it as PNG.
	 */
	public byte[] getCompressedBytesFromFile(String filepath) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight in options and allocates no pixels; the
		// flag is cleared before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		options.inJustDecodeBounds = false;
		// The factor is the image height divided by 50, truncated. E.g. a 480-pixel-high image
		// gives 9.6, so inSampleSize 9 and a result around 53 px high, though the decoder may
		// round the factor down to a power of two. Heights under 50 give 0, which is raised to 1,
		// meaning full size.
		int dim = 50;
		int width = options.outHeight;
		float sample = width / (dim * 1.0f);
		int inSampleSize = (int) sample;
		if (inSampleSize <= 0) {
			inSampleSize = 1;
		}
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 50 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
	}

	/**
	 * Returns true when the raw contact has at least one photo Data row, whether or not that row's
	 * blob is set.
	 */
	public boolean haveIcon(String raw_id) {
		boolean b = false;
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Photo.PHOTO }, Data.RAW_CONTACT_ID
				+ "=? AND " + Data.MIMETYPE + "='vnd.android.cursor.item/photo'", new String[] { String.valueOf(raw_id) },
				null);
		Log.d(TAG, "haveIcon,c.getCount() =" + c.getCount());
		if (c == null) {
			b = false;
		} else if (c.getCount() >= 1) {
			b = true;
		} else {
			b = false;
		}
		c.close();
		return b;
	}

	/**
	 * Returns a stream over the first photo row's blob, or null when the id is empty, no photo row
	 * exists or the blob is null. The bytes are wrapped in memory, so the stream does not depend
	 * on the cursor.
	 */
	public InputStream getIconStream(String raw_id) {
		InputStream in = null;
		if (!TextUtils.isEmpty(raw_id)) {
			Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Photo.PHOTO }, Data.RAW_CONTACT_ID
					+ "=? AND " + Data.MIMETYPE + "='vnd.android.cursor.item/photo'",
					new String[] { String.valueOf(raw_id) }, null);

			Log.d(TAG, "getIconStream,c.getCount() =" + c.getCount());
			if (c == null) {
			} else if (c.getCount() >= 1) {

				if (c.moveToFirst()) {

					// Column 1 is Photo.PHOTO from the projection.
					byte[] bb = c.getBlob(1);
					if (bb != null) {
						in = new ByteArrayInputStream(bb);
					}

				} else {
					c.close();
				}
			}

		}
		return in;
	}

	/**
	 * Counts group_membership Data rows whose data1 equals the group id, which is the number of
	 * raw contacts in the group, and returns it as a decimal string.
	 */
	public String getContactCount(int g_id) {
		Cursor c2 = resolver.query(Data.CONTENT_URI, new String[] { Data._ID },
				Data.MIMETYPE + "='vnd.android.cursor.item/group_membership' and data1=?",
				new String[] { String.valueOf(g_id) }, null);
		int count = c2.getCount();
		if (c2 != null) {
			c2.close();
		}
		return String.valueOf(count);
	}

	/**
	 * Collects the raw contact ids whose numbers appear among the 30 most recent named calls. With
	 * what="count" it returns the number of ids; otherwise it returns the Set's toString, such as
	 * "[12, 7]", in no fixed order.
	 */
	public String getContactIDsByBestFrields(String what) {
		Log.d(TAG, "-----getContactCount()BestFrield----what=" + what);
		// numbers of the most recent calls
		String[] projection2 = new String[] { "distinct number as num " };
		// The projection and sort strings are spliced into the provider's SQL: "distinct" drops
		// repeated numbers and "limit 0,30" caps the rows, so at most 30 numbers are matched.
		Cursor callCursor = resolver.query(CallLog.Calls.CONTENT_URI, projection2, "name is not null", null,
				"date desc limit 0,30");
		Log.d(TAG, "--projection2[0]= " + projection2[0]);

		List<String> numberlist = new ArrayList<String>();
		if (callCursor != null) {
			while (callCursor.moveToNext()) {
				String num = callCursor.getString(0);
				if (num != null) {
					numberlist.add(num);
				}

			}
			callCursor.close();
		}

		// One "?" per number gives the SQL list "(?,?)" used by the IN clause below, with the
		// numbers bound as arguments. An empty list gives "()".
		StringBuilder placeholders = new StringBuilder("(");
		for (int i = 0; i < numberlist.size(); i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String numbers = placeholders.append(")").toString();
		Log.d(TAG, "BestFrield- numberlist.size=" + numberlist.size() + ",  ---numbers=" + numbers);
		// Numbers must match as exact strings, so a contact number stored with different spacing
		// or a prefix does not match the call log entry. Rows are sorted by display name and
		// capped at 30 before the filter below.
		Cursor cbf = resolver.query(Phone.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID, Phone.NUMBER }, Phone.NUMBER
				+ " in " + numbers.trim(), numberlist.toArray(new String[numberlist.size()]), Phone.DISPLAY_NAME
				+ " limit 0,30");
		Set<String> idOnlySet = new HashSet<String>();
		if (cbf != null) {
			while (cbf.moveToNext()) {
				String ids2 = cbf.getString(0);
				String num2 = cbf.getString(1);
				// Only numbers of at least 11 characters count; the Set keeps each raw contact
				// once, however many of its numbers matched.
				if (!TextUtils.isEmpty(ids2) && !TextUtils.isEmpty(num2) && num2.length() >= 11) {
					idOnlySet.add(ids2);

				}
			}
			cbf.close();
		}
		if (callCursor != null) {
			try {
				callCursor.close();
			} catch (Exception e) {

			}
		}
		// The comparison ignores case, so "COUNT" also returns the count.
		String contactID = "count".equalsIgnoreCase(what) ? String.valueOf(idOnlySet.size()) : idOnlySet.toString();
		return contactID;

	}

	/**
	 * Dispatches on type: bestfriend, all (raw contacts not marked deleted) or star (those that
	 * are also starred). It counts raw contacts, so one person stored under two accounts counts
	 * twice.
	 */
	public String getContactCount(String type) {
		int count;
		Cursor cCursor = null;
		if (BEST_FRIEND.equalsIgnoreCase(type)) {

			return getContactIDsByBestFrields("count");

		}
		if (ALL.equalsIgnoreCase(type)) {
			cCursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.DELETED
					+ "=0 ", null, null);
		}
		if (STAR.equalsIgnoreCase(type)) {

			cCursor = resolver
					.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.DELETED
							+ "=0  and " + RawContacts.STARRED + "=1", null, null);
		}
		// For any other type cCursor is still null, and this line throws NullPointerException.
		count = cCursor.getCount();
		if (cCursor != null) {
			cCursor.close();
		}
		return String.valueOf(count);
	}

	/**
	 * groupId is matched against data1 of membership rows, which holds the group's row id; the
	 * result lists raw contact ids and is empty when none match.
	 */
	public List<String> getContactListByGroupName(String groupId) {
		List<String> raw_ids = new ArrayList<String>();
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Data.RAW_CONTACT_ID }, Data.DATA1
				+ "=? AND " + Data.MIMETYPE + "='vnd.android.cursor.item/group_membership'",
				new String[] { String.valueOf(groupId) }, null);

		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				raw_ids.add(c.getString(1));
			}

		}
		if (c != null) {
			c.close();
		}
		return raw_ids;
	}

	/**
	 * Builds the list of people from recent SMS/MMS conversations.
	 */
	public List<UIRight> getBestFrields() {
		// Works in three passes: it collects distinct recipient ids from threads that have
		// messages, newest first; it maps each id to its address without repeats; then it builds
		// one UIRight per address with id, star and display fields from the contacts provider.
		List<UIRight> persons = new ArrayList<UIRight>();
		String[] projection = new String[] { "_id", "recipient_ids" };
		Cursor cCursor = resolver.query(THREADS_URI, projection, "message_count > 0", null, "date desc");

		List<String> idOnlyList = new ArrayList<String>();
		while (cCursor.moveToNext()) {
			String ids = cCursor.getString(1);

			if (!TextUtils.isEmpty(ids)) {
				// A group conversation lists several ids; List.contains keeps the first-seen
				// order.
				String[] idlist = ids.trim().split(" ");

				for (String _id : idlist) {

					if (!idOnlyList.contains(_id)) {
						idOnlyList.add(_id);
					}

				}

			}
		}
		List<String> addressList = new ArrayList<String>();
		for (String _id : idOnlyList) {

			// Runs one lookup per recipient id; only the first matching row is read.
			cCursor = resolver.query(CANONICAL_ADDRESSES_URI, new String[] { "_id", "address" }, "_id = ?",
					new String[] { _id }, null);
			if (cCursor.moveToNext()) {
				String address = cCursor.getString(1);

				if (!TextUtils.isEmpty(address) && !addressList.contains(address)) {
					addressList.add(address);

				}

			}
		}
		for (String phoneNumber : addressList) {
			UIRight onePerson = new UIRight();
			onePerson.phone = phoneNumber;
			// The phone lookup yields an aggregate contact id, which is then mapped to its first
			// raw contact. An unknown number gives "-1" at both steps and matches no Data rows, so
			// only the phone stays filled. For a known contact, fetchOnePersonOnUI may replace
			// phone with the stored mobile number.
			onePerson.id = getRawIdByContactId(getRawConatctID(phoneNumber));
			// Stores "1" or "0" from STARRED, or "-1" when the number matches no contact.
			onePerson.star = getRawConatctIsStar(phoneNumber);

			fetchOnePersonOnUI(onePerson.id, onePerson);

			persons.add(onePerson);
		}

		if (cCursor != null) {
			cCursor.close();
		}

		return persons;
	}

	/**
	 * Returns the first raw contact id of the aggregate contact, or "-1" when there is none.
	 */
	private String getRawIdByContactId(String contactId) {
		String raw_id = "-1";
		// When several raw contacts form one contact, whichever the provider lists first is
		// returned, since no sort order is given.
		Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.CONTACT_ID
				+ "=?", new String[] { contactId }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				raw_id = c.getString(0);
			}
			c.close();
		}
		return raw_id;
	}

	/**
	 * Returns the STARRED column of the first phone-lookup match as "1" or "0", or "-1" when the
	 * number matches no contact.
	 */
	public String getRawConatctIsStar(String phoneNumber) {
		String c_id = "-1";
		// Uri.encode escapes characters such as '+' and spaces so the whole number becomes one
		// path segment of the filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.STARRED }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				c_id = cursor.getString(1);
				cursor.close();
			}
		}
		return c_id;
	}

	/**
	 * Returns the aggregate contact _ID from the phone lookup, not a raw contact id;
	 * getBestFrields passes it to getRawIdByContactId for that step.
	 */
	public String getRawConatctID(String phoneNumber) {
		String c_id = "-1";
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				c_id = cursor.getString(0);
				cursor.close();
			}
		}
		return c_id;
	}

	public List<RingStone> getRingTone() {
		Log.d(TAG, "one ring 1 = ");
		// Lists every tone the RingtoneManager cursor reports, reading its fixed column indexes;
		// the URI column holds a base URI that goes with the row id.
		RingtoneManager manager = new RingtoneManager(androidContext);
		Cursor cursor = manager.getCursor();
		List<RingStone> ringList = new ArrayList<RingStone>();
		Log.d(TAG, "one cursor  = " + cursor);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				RingStone ring = new RingStone();

				ring.id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
				ring.title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
				ring.url = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);

				Log.d(TAG, "one ring = " + ring);

				ringList.add(ring);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return ringList;
	}

	/**
	 * Uses the same lookup as getRawConatctID, so the result is the aggregate contact _ID, or "-1"
	 * when nothing matches.
	 */
	public String getRawContactIDByPhoneNumber(String phone_number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		String id = "-1";
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getString(0);
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return id;
	}

	/**
	 * Fills the person's field list from the data rows of the raw contact.
	 */
	public void fetchOnePerson(String raw_contact_id, Contact person) {
		if (!TextUtils.isEmpty(raw_contact_id) && person != null) {
			// The projection repeats data columns so each MIME type reads its values at its own
			// index. E.g. a phone row reads index 2 and 3 (data1 number, data2 type), while an
			// email row reads 5 and 6, the same data1 and data2.
			Cursor fieldCursor = resolver
					.query(Data.CONTENT_URI,
							new String[] { "_id", "mimetype", "data1", "data2", "data3", "data1", "data2", "data3",
									"data1", "data4", "data1", "data2", "data3", "data1", "data2", "data3", "data1",
									"data1", "data5", "data6", "data2", "data5", "data4", "data6", "data3", "data4",
									"data7", "data10", "data9", "data2", "data3", "data8", "data15", "data1", "data1",
									"data2", "data3" }, Data.RAW_CONTACT_ID + "=?",
							new String[] { raw_contact_id }, null);
			if (fieldCursor != null) {
				while (fieldCursor.moveToNext()) {
					// Rows without a MIME type are skipped, because every branch below trims that
					// value.
					if (fieldCursor.isNull(1)) {
						continue;
					}
					// MIME types are exclusive, so branch order does not matter; rows of other
					// types, such as group membership, add no field.
					if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// phone
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "PHONE";
						personField.value = fieldCursor.getString(2);
						personField.flag = fieldCursor.getString(3);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// email
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "EMAIL";
						personField.value = fieldCursor.getString(5);
						personField.flag = fieldCursor.getString(6);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Nickname.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// nickname
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "NICKNAME";
						// Index 8 is data1, the nickname; types with no type column get the flag
						// "-1".
						personField.value = fieldCursor.getString(8);
						personField.flag = "-1";
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Organization.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// organization
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "ORGANIZATION";
						// Joins index 9 (data4, title) and index 10 (data1, company) with a comma;
						// a missing part appears as the text "null". The flag is index 11, data2,
						// the type.
						personField.value = fieldCursor.getString(9) + "," + fieldCursor.getString(10);
						personField.flag = fieldCursor.getString(11);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Event.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// event
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "EVENT";
						// Index 34 is data1, the event date, and index 35 is data2, the event
						// type.
						personField.value = fieldCursor.getString(34);
						personField.flag = fieldCursor.getString(35);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Website.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// websites
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "WEBSITES";
						personField.value = fieldCursor.getString(13);
						personField.flag = fieldCursor.getString(14);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Note.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// notes
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "NOTES";
						personField.value = fieldCursor.getString(16);
						personField.flag = "-1";
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Im.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// im
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "IM";
						// The value is index 17 (data1, the handle); the flag is index 18 (data5,
						// the protocol), not the data2 type.
						personField.value = fieldCursor.getString(17);
						personField.flag = fieldCursor.getString(18);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (StructuredName.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// name
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "NAME";
						// Index 20 is data2, which in a structured-name row holds only the given
						// name.
						personField.value = fieldCursor.getString(20);
						personField.flag = "-1";
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (StructuredPostal.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// address
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "ADDRESS";
						// The value is index 25 (data4, street); the flag is index 29 (data2,
						// address type).
						personField.value = fieldCursor.getString(25);
						personField.flag = fieldCursor.getString(29);
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					} else if (Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// icon
						Field personField = new Field();
						personField.id = fieldCursor.getString(0).trim();
						personField.type = "IMAGE";
						// Only marks that a photo exists; getIconStream reads the blob.
						personField.value = "icon";
						personField.flag = "-1";
						person.fields.add(personField);
						Log.d(TAG, "personField =  " + personField);
					}

				}

			}
			if (fieldCursor != null) {
				try {
					fieldCursor.close();
				} catch (Exception e) {
					Log.e("EX", "close cursor" + e);
				}
			}
		}
		return;
	}

	/**
	 * Returns the raw contact's STARRED value as "1" or "0", or "0" when the id matches no row.
	 */
	public String getRawContactStarStatus(String raw_contact_id) {
		String star = "0";

		Cursor contactsCs = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.STARRED },
				RawContacts._ID + "=?", new String[] { String.valueOf(raw_contact_id) }, null);
		if (contactsCs != null && contactsCs.moveToFirst()) {
			star = contactsCs.getString(1);
		}
		return star;
	}

	/**
	 * Fills the detail object used for editing from the data rows of the raw contact.
	 */
	public void fetchOnePersonOnEdit(String raw_contact_id, ContactDetailJson person) {

		if (!TextUtils.isEmpty(raw_contact_id) && person != null) {
			// Uses the same layout as fetchOnePerson except that index 23 reads data1, so the name
			// branch gets the display name rather than the given name.
			Cursor fieldCursor = resolver
					.query(Data.CONTENT_URI,
							new String[] { "_id", "mimetype", "data1", "data2", "data3", "data1", "data2", "data3",
									"data1", "data4", "data1", "data2", "data3", "data1", "data2", "data3", "data1",
									"data1", "data5", "data6", "data2", "data5", "data4", "data1", "data3", "data4",
									"data7", "data10", "data9", "data2", "data3", "data8", "data15", "data1", "data1",
									"data2", "data3" }, Data.RAW_CONTACT_ID + "=?",
							new String[] { raw_contact_id }, null);
			int indez = 0;
			if (fieldCursor != null) {

				Log.d(TAG, "fieldCursor.count = " + fieldCursor.getCount());
				while (fieldCursor.moveToNext()) {
					if (fieldCursor.isNull(1)) {
						continue;
					}
					Log.d(TAG, (indez++) + ",Data.MIMETYPE= " + fieldCursor.getString(1));
					// Phones, emails, IMs and group names accumulate in lists. Name, note,
					// company/title and street/postal code are single fields, so a later row of
					// the same type overwrites an earlier one.
					if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// phone
						Log.d(TAG, "oneperson-phone");
						ContactDetailJson.Phone p = new ContactDetailJson.Phone();
						p.phone = fieldCursor.getString(2);
						p.type = fieldCursor.getString(3);
						person.phone.add(p);
					} else if (Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// email
						Log.d(TAG, "oneperson-email");
						ContactDetailJson.Email em = new ContactDetailJson.Email();
						em.address = fieldCursor.getString(5);
						em.type = fieldCursor.getString(6);
						person.email.add(em);
					} else if (StructuredName.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// name
						Log.d(TAG, "oneperson-name");

						person.name = fieldCursor.getString(23);
					} else if (Note.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						Log.d(TAG, "oneperson-note");

						// notes
						person.note = fieldCursor.getString(16);
					} else if (Organization.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						Log.d(TAG, "oneperson-company_and_title");

						// company_and_title
						person.company = fieldCursor.getString(10);
						// Index 10 is data1 (company) and index 9 is data4 (title).
						person.title = fieldCursor.getString(9);
					} else if (StructuredPostal.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						Log.d(TAG, "oneperson-street_and_postalCode");

						// street_and_postalCode
						person.street = fieldCursor.getString(25);
						// Index 28 is data9, the postal code; the street is index 25, data4.
						person.postalCode = fieldCursor.getString(28);
					} else if (Im.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// im
						Log.d(TAG, "oneperson-im");

						ContactDetailJson.Im iimm = new ContactDetailJson.Im();
						iimm.type = fieldCursor.getString(18);
						// who is data1, the handle, and type is data5, the protocol.
						iimm.who = fieldCursor.getString(17);
						person.im.add(iimm);
					} else if (Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// icon
						person.icon = "/contacts/fetchicon?personid=" + raw_contact_id;
					} else if (GroupMembership.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {

						// data1 of a membership row holds the group's _ID; a deleted or missing
						// group gives an empty name and is left out of the list.
						String group_id = fieldCursor.getString(33);
						String group_name = getGroupNameByGroupId(group_id);
						ContactDetailJson.GName gn = new ContactDetailJson.GName();
						gn.name = group_name;
						if (!TextUtils.isEmpty(group_name)) {
							person.groupname.add(gn);
						}

					}

				}

			}
			if (fieldCursor != null) {
				try {
					fieldCursor.close();
				} catch (Exception e) {
					Log.e("EX", "close cursor" + e);
				}
			}
		}
		return;
	}

	/**
	 * Fills name, phone (mobile preferred) and icon of the person for the list view.
	 */
	public void fetchOnePersonOnUI(String raw_contact_id, UIRight person) {

		if (!TextUtils.isEmpty(raw_contact_id) && person != null) {
			// Requests only name, phone and photo rows through three bound MIME-type arguments.
			// DISPLAY_NAME and Phone.NUMBER both name data1, so columns 2 and 3 read the same
			// column, and column 4 is data2, the phone type.
			Cursor fieldCursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { Data._ID, Data.MIMETYPE,
							StructuredName.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL, }, Data.RAW_CONTACT_ID
							+ "=? and (" + Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=? )",
					new String[] { raw_contact_id, StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
							Photo.CONTENT_ITEM_TYPE }, null);
			if (fieldCursor != null) {
				while (fieldCursor.moveToNext()) {
					if (fieldCursor.isNull(1)) {
						continue;
					}
					if (StructuredName.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// name
						person.name = TextUtils.isEmpty(fieldCursor.getString(2)) ? "" : fieldCursor.getString(2);

					} else if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// phone; type 2 is mobile
						if (2 == fieldCursor.getInt(4)) {
							// A mobile number (type 2) always overwrites; any other type is used
							// only while phone is empty. E.g. rows home then mobile end with the
							// mobile number, and mobile then home keep the mobile number. A phone
							// preset by the caller is replaced only by a mobile.
							person.phone = TextUtils.isEmpty(fieldCursor.getString(3)) ? "" : fieldCursor.getString(3);
						} else {
							if (TextUtils.isEmpty(person.phone)) {
								person.phone = TextUtils.isEmpty(fieldCursor.getString(3)) ? "" : fieldCursor.getString(3);
							}
						}
					} else if (Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(fieldCursor.getString(1).trim())) {
						// icon
						person.icon = "/contacts/fetchicon?personid=" + raw_contact_id;
					}

				}

			}
			if (fieldCursor != null) {

				try {
					fieldCursor.close();
				} catch (Exception e) {
					Log.e("EX", "close cursor" + e);
				}
			}
		}
		return;
	}

	public String getGroupNameByGroupId(String groupId) {
		String gname = "";
		if (TextUtils.isEmpty(groupId)) {
			return gname;
		}
		// Skips groups marked deleted and reads at most one row; returns "" when the id is empty
		// or matches no live group.
		Cursor c2 = resolver.query(Groups.CONTENT_URI, new String[] { Groups.TITLE }, Groups.DELETED + "=0 and " + Groups._ID + " =?",
				new String[] { groupId }, Groups._ID + " asc limit 0,1");

		if (c2 != null) {
			if (c2.moveToNext()) {
				gname = c2.getString(0);
			}
			c2.close();

		}

		return gname;
	}

	public int deleteGroup(String gId) {
		// Returns the number of rows the provider reports as deleted, 0 when no group has that
		// _ID; groups the provider keeps flagged as deleted are skipped by the DELETED=0 filters
		// in the lookups.
		return resolver.delete(Groups.CONTENT_URI, Groups._ID + "=?", new String[] { gId });
	}

	/**
	 * Returns the id of the group with this title, creating the group if it does not exist.
	 */
	public String newGroup(String gname) {
		String g_id = "-1";
		// Matches the exact title among live groups; when several share it, whichever row comes
		// first is used.
		Cursor c = resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID }, Groups.DELETED + "=0 and " + Groups.TITLE
				+ "=?", new String[] { gname }, null);
		// A found group is reused; otherwise the else branch inserts a new group.
		if (c.moveToNext()) {
			if (!c.isNull(0)) {
				g_id = c.getString(0);
			}

		} else {
			ContentValues values = new ContentValues();
			values.put(Groups.TITLE, gname);
			values.put(Groups.NOTES, "" + gname);
			values.put(Groups.GROUP_VISIBLE, 1);

			values.put(Groups.DELETED, 0);
			// The new group carries no account name or type, and its id is parsed from the
			// returned row URI; a null URI makes parseId throw.
			Uri uri = resolver.insert(Groups.CONTENT_URI, values);
			long groupId = ContentUris.parseId(uri);

			g_id = String.valueOf(groupId);

		}

		return g_id;
	}

	/**
	 * Adds the raw contact to the group gName unless it is already a member.
	 */
	public void addContactToGroup(String new_conatct_Id, String gName) {
		// newGroup creates the group when needed, so "-1" arises only when the matched group's _ID
		// is null or the insert URI carries no id.
		String group_id = newGroup(gName);
		if ("-1".equalsIgnoreCase(group_id)) {
			Log.e("EX", "addContactToGroup Exception!");

		} else {
			// Looks for an existing membership row for this raw contact and group, so the same
			// membership is not inserted twice.
			Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID }, Data.RAW_CONTACT_ID
					+ "=? AND " + Data.MIMETYPE
					+ "='vnd.android.cursor.item/group_membership' and " + Data.DATA1 + "=?",
					new String[] { String.valueOf(new_conatct_Id), group_id }, null);

			if (c.moveToNext()) {
				if (!c.isNull(0)) {
					Log.d("addContactToGroup", "pass it ...because of ,me is belong of that group " + group_id);
				} else {
					Log.e("EX", "Exception ? ");
				}
			} else {
				// The new membership row stores the group _ID in data1, the column that
				// getContactCount(int) and getContactListByGroupName match on.
				ContentValues values = new ContentValues();
				values.put(RawContacts.Data.RAW_CONTACT_ID, new_conatct_Id);
				values.put(Data.MIMETYPE, "vnd.android.cursor.item/group_membership");
				values.put(Data.DATA1, group_id);
				Uri dataUri = resolver.insert(Data.CONTENT_URI, values);
				Log.d(TAG, "me(x) is added to group(x) " + new_conatct_Id + "-" + group_id + dataUri);

			}
			if (c != null) {

				try {
					c.close();
				} catch (Exception e) {
					Log.e("EX", "" + e);
				}
			}

		}
	}
}
