/*
 * Servlet that returns one page of contacts as JSON of the form {"mata":[...]}, with listtype
 * choosing the source: a search over phone rows, the "sim" provider, a contact group, all raw
 * contacts, or starred ones. For each branch except "sim", the query yields a raw contact id and a
 * starred flag, and fetchOnePersonOnUI fills in the rest of each UIRight before default icons and
 * names are applied. Paging appends a "limit offset,24" to the sort order, with the offset taken
 * from the st parameter. SIM rows are mapped straight from their columns with fixed icon, group
 * and star values.
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.UIRight;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 联系人动态信息获取
 */
public class ContactList extends BaseServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Sent when no list can be built; it uses the same "mata" key that every branch wraps its
	 * results in.
	 */
	public static String NULL_LIST_OUT_JSON = "{\"mata\":[]}";
	public static final String SELECTION_BY = "display_name like '%?%' or sort_key like '%?%' or data1 like '%?%' ";

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		String listtype = null;

		Log.d("contacts", "---------ContactList-------------");

		listtype = request.getParameter("listtype");
		String value = request.getParameter("value");
		String rf = request.getParameter("rf");
		String st = request.getParameter("st");
		// A missing st means the first page.
		if (TextUtils.isEmpty(st)) {
			st = "0";
		}
		int page = 24;

		// Example: st=2 gives offset 48 and ORDER_BY "sort_key desc limit 48,24". A non-numeric st
		// throws NumberFormatException before anything is written.
		int startPageNumber = Integer.parseInt(st) * page;
		String ORDER_BY = "sort_key desc limit " + startPageNumber + "," + page;
		Log.d("contacts", "listtype=" + listtype + ",value=" + value + ",rf=" + rf + ",st=" + st + ",ORDER_BY=" + ORDER_BY);
		Cursor contactsCursor = null;

		if (TextUtils.isEmpty(listtype)) {
			Log.e("contacts", "listtype is null");
			out.print(NULL_LIST_OUT_JSON);
			return;
		}

		if ("search".equalsIgnoreCase(listtype)) {

			Cursor searchCursor = null;
			// An empty value, or the literal text "null", lists every phone row without a filter.
			if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
				searchCursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.RAW_CONTACT_ID, RawContacts.STARRED }, null, null, ORDER_BY);
			} else {
				String SELECTED = "1=1";
				String[] selectionArgs = null;
				// Below SDK 8, SELECTED stays "1=1" with no arguments, so the search matches every
				// row.
				if (Build.VERSION.SDK_INT >= 8) {
					String keyword = value.trim();
					// Non-digit keywords match the name or sort key anywhere. Digit-only keywords
					// also match data1 by prefix, so "138" matches "13800" but not "0138".
					if (!TextUtils.isDigitsOnly(value)) {
						SELECTED = "display_name like ? or sort_key like ? ";
						selectionArgs = new String[] { "%" + keyword + "%", "%" + keyword + "%" };
						Log.d("contacts", "listtype ------1-------value-------" + value);
					} else {
						// 支持号码搜索
						SELECTED = "display_name like ? or sort_key like ? or data1 like ? ";
						selectionArgs = new String[] { "%" + keyword + "%", "%" + keyword + "%", keyword + "%" };
						Log.d("contacts", "listtype -------2------value-------" + value);
					}
				}
				// Rows come from the phone-number table, so a contact with several numbers can
				// appear once per number.
				searchCursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.RAW_CONTACT_ID, RawContacts.STARRED }, SELECTED, selectionArgs, ORDER_BY);
			}
			Log.d("contacts", "listtype -------3---------Phone.CONTENT_URI----" + Phone.CONTENT_URI + "-----Build.VERSION.SDK_INT---" + Build.VERSION.SDK_INT);
			List<UIRight> searchPersons = new ArrayList<UIRight>();
			UIRight searchPerson = new UIRight();
			while (searchCursor.moveToNext()) {
				// Rows with no raw contact id are skipped, because the id drives the per-person
				// lookup.
				if (searchCursor.isNull(0)) {
					continue;
				}
				searchPerson = new UIRight();
				searchPerson.id = searchCursor.getString(0);
				searchPerson.group = searchPerson.id;
				searchPerson.star = searchCursor.getString(1);
				fetchOnePersonOnUI(searchPerson.id, searchPerson);
				// An icon of "#" after the lookup is replaced with the default contact icon path.
				if ("#".equalsIgnoreCase(searchPerson.icon)) {
					searchPerson.icon = "/icons/icon_df_contact.png";
				}

				// Search results without a name show their phone number instead.
				if (TextUtils.isEmpty(searchPerson.name)) {
					searchPerson.name = searchPerson.phone;
				}
				searchPersons.add(searchPerson);
			}
			String outJson = "{\"mata\":" + JSONValue.toJSONString(searchPersons) + "}";
			out.print(outJson);
			out.flush();
			if (searchCursor != null) {
				searchCursor.close();
				System.gc();
			}
		} else if ("sim".equalsIgnoreCase(listtype)) {

			List<UIRight> personsSIM = new ArrayList<UIRight>();
			Uri uriSim = Uri.parse("content://icc/adn");
			// A null cursor leaves personsSIM empty, so the response is an empty list.
			Cursor cursorSim = resolver.query(uriSim, new String[] { "_id", "tag", "number" }, null, null, null);
			if (cursorSim != null) {
				Log.d("contacts", "sim_contacts_count" + cursorSim.getCount());
				while (cursorSim.moveToNext()) {

					String idsim = cursorSim.getString(0);
					String namesim = cursorSim.getString(1);
					String phoneNumbersim = cursorSim.getString(2);

					UIRight oneSimPerson = new UIRight();
					// Concatenating with "" turns a null id into the text "null".
					oneSimPerson.id = "" + idsim;
					oneSimPerson.name = namesim;
					oneSimPerson.phone = phoneNumbersim;
					oneSimPerson.icon = "/icons/ic_ct_df_sim.png";
					oneSimPerson.group = "";
					oneSimPerson.star = "0";

					personsSIM.add(oneSimPerson);
				}
				cursorSim.close();
			}
			String outJson = "{\"mata\":" + JSONValue.toJSONString(personsSIM) + "}";
			out.print(outJson);
			out.flush();
		} else {
			if ("group".equalsIgnoreCase(listtype)) {
				if (!TextUtils.isEmpty(value)) {
					// rawIds.toString() produces a form like "[1, 2]", which is rewritten into an
					// SQL list below.
					List<String> rawIds = getContactListByGroupName(value);
					String rawList = rawIds.toString();

					// "[1, 2]" -> "(1, 2)" for the SQL "in" clause
					String z = rawList.replace("[", "(").replace("]", ")");
					// The ids go into the selection text itself, so no selection arguments are
					// passed; deleted raw contacts are excluded.
					contactsCursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.STARRED },
							RawContacts.DELETED + "=0 and " + RawContacts._ID + " in " + z.trim(), null, ORDER_BY);
				} else {
					out.print(NULL_LIST_OUT_JSON);
					out.flush();
					return;
				}

			}

			// The group, all and star checks are independent ifs; an unrecognised listtype leaves
			// contactsCursor null, the loop is skipped, and an empty list is sent.
			if ("all".equalsIgnoreCase(listtype)) {
				Log.d("contacts", "11listtype=all,value=" + value + ",rf=" + rf);

				contactsCursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.STARRED }, RawContacts.DELETED + "=0", null, ORDER_BY);
			}
			// Same as "all", with the extra condition STARRED=1.
			if ("star".equalsIgnoreCase(listtype)) {
				contactsCursor = resolver
						.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.STARRED }, RawContacts.DELETED + "=0 and " + RawContacts.STARRED + "=1", null,
								ORDER_BY);
			}

			List<UIRight> personsUI = new ArrayList<UIRight>();

			UIRight onePerson = new UIRight();
			while (contactsCursor != null && contactsCursor.moveToNext()) {
				// Null ids are skipped, because the id is the key for fetchOnePersonOnUI.
				if (contactsCursor.isNull(0)) {
					continue;
				}
				onePerson = new UIRight();
				onePerson.id = contactsCursor.getString(0);
				onePerson.star = contactsCursor.getString(1);
				onePerson.star_url = "";
				fetchOnePersonOnUI(onePerson.id, onePerson);
				if ("#".equalsIgnoreCase(onePerson.icon)) {
					onePerson.icon = "/icons/ic_ct_df.png";
				}

				if (TextUtils.isEmpty(onePerson.name)) {
					// Contacts without a name get a fixed placeholder label rather than their
					// number.
					onePerson.name = "未命名";
				}
				// Group is set after the lookup, so it always ends up equal to the raw contact id.
				onePerson.group = onePerson.id;
				personsUI.add(onePerson);

			}
			String outJson = "{\"mata\":" + JSONValue.toJSONString(personsUI) + "}";
			out.print(outJson);
			out.flush();
			// The cursor is closed only after the JSON has been written and flushed.
			if (contactsCursor != null) {
				contactsCursor.close();
				System.gc();
			}

		}

	}

	/**
	 * GET is handled exactly like POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

}
