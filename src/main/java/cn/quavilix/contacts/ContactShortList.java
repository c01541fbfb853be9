/*
 * Returns a JSON list of name and number pairs from phone data rows, in one of three modes:
 * search, all, or starred only for any other listtype. Numbers have "-" removed and are then
 * de-duplicated. Each distinct number gets a running id, and entries with an empty name or number
 * are left out. The list is wrapped in an object under the key "mata".
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.MessageContact;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 根据不同的情况获取联系人：带有关键字的、全部的或者加星的
 * 
 */
public class ContactShortList extends BaseServlet {
	private static final long serialVersionUID = 1L;
	// 最多读取前300条
	public static String ORDER_BY;

	static {
		// On SDK 7 or lower the rows are ordered by raw contact id descending; on later versions
		// by display name ascending. The LIMIT is appended to the sort clause.
		if (Build.VERSION.SDK_INT <= 7) {
			ORDER_BY = Phone.RAW_CONTACT_ID + " desc limit 0,300";
		} else {
			ORDER_BY = Contacts.DISPLAY_NAME + " asc limit 0,300";
		}
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Cursor cur = null;
		Log.d("contacts", "---------ContactShortList-------------");

		String listtype = req.getParameter("listtype");
		String value = req.getParameter("value");
		Log.d("contacts", "listtype=" + listtype + ",value=" + value
				+ ",ORDER_BY=" + ORDER_BY);

		if ("search".equalsIgnoreCase(listtype)) {
			// An empty value, or the literal text "null", returns the same unfiltered list as
			// "all".
			if(TextUtils.isEmpty(value)||"null".equalsIgnoreCase(value)){
				cur = resolver.query(Phone.CONTENT_URI,
						new String[] { Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
						null,null,ORDER_BY);
			}else{
				// The value is trimmed and bound twice. For "1234", the name must contain "1234"
				// or data4 must contain "4321".
				cur = resolver.query(Phone.CONTENT_URI,
						new String[] { Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
						Phone.DISPLAY_NAME + " like ?" //姓名
						+ " or data4 like ?" // 号码逆序检索
						,new String[] { "%" + value.trim() + "%",
								"%" + new StringBuffer(value.trim()).reverse().toString() + "%" }
						,ORDER_BY);
			}
		} else if ("all".equalsIgnoreCase(listtype)) {
			cur = resolver.query(Phone.CONTENT_URI, new String[] {
					Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null,
					null, ORDER_BY);
		} else {
			Log.d("contacts", "search star ...");
			// Any listtype other than search or all, including a missing one, lists starred
			// contacts.
			cur = resolver.query(Phone.CONTENT_URI, new String[] {
					Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
					Phone.STARRED + "=1 ", null, ORDER_BY);
		}

		// 按号码去重，号码 => 姓名
		Set<String> phoneOnlyList = new HashSet<String>();
		// When several rows share a number, the map keeps the last name read. For example, "12-34"
		// and "1234" both become "1234" and produce one entry.
		Map<String, String> oneNamePhone2 = new HashMap<String, String>();
		String[] blankKeys = { "-" };
		if (cur != null) {
			while (cur.moveToNext()) {
				String phoneNumber = cur.getString(2);

				for (String blankKey : blankKeys) {
					phoneNumber = phoneNumber.replaceAll(blankKey, "");
				}
				phoneOnlyList.add(phoneNumber);
				oneNamePhone2.put(phoneNumber, cur.getString(1));
			}
		}

		Log.d("contacts", "phoneOnlyList.size=" + phoneOnlyList.size());

		List<MessageContact> contacts = new ArrayList<MessageContact>();
		MessageContact mc;
		// The id counter starts at 2 and also counts skipped entries. If the second number has no
		// name, the ids sent are 2 and 4.
		int index = 1;
		index++;
		// Output order follows HashSet iteration, not the query's sort order.
		for (String phoneNumber : phoneOnlyList) {
			mc = new MessageContact();
			mc.name = oneNamePhone2.get(phoneNumber);
			mc.phone = phoneNumber;
			mc.id = String.valueOf(index);
			index = index + 1;
			if (!TextUtils.isEmpty(mc.name)) {
				if (!TextUtils.isEmpty(mc.phone)) {
					contacts.add(mc);
				}
			}

		}

		String outjson = "{\"mata\":" + JSONValue.toJSONString(contacts) + "}";
		out.print(outjson);
		Log.d("contacts", "outjson=" + outjson);
		// The cursor is closed only after the JSON has been written.
		if (cur != null) {
			cur.close();
			System.gc();
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
