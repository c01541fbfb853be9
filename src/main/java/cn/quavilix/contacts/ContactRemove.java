/*
 * Deletes raw contacts by group name or by a comma-separated list of ids, chosen by the deletetype
 * parameter, and prints "1" or "-1". Group mode gets raw contact ids from
 * getContactListByGroupName and deletes them with one IN selection. Id mode binds each id as its
 * own selection argument. "nogroup" and an empty id list answer "-1". Any other deletetype answers
 * "1" without deleting anything.
 */
package cn.quavilix.contacts;

import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于删除联系人
 */
public class ContactRemove extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET requests are handled exactly like POST.
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		String deltype = req.getParameter("deletetype");
		String value = req.getParameter("value");

		Log.d("contacts", "deletetype=" + deltype);
		Log.d("contacts", "value=" + value);

		// 到底是用什么删除了？group还是id？
		if ("group".equalsIgnoreCase(deltype)) {
			// The id list is pasted into the SQL as "(a, b)" from List.toString(); an empty group
			// gives "()".
			List<String> raw_contact_ids = getContactListByGroupName(value);
			String z = raw_contact_ids.toString().replace("[", "(")
					.replace("]", ")");
			int delCount = resolver.delete(
					ContactsContract.RawContacts.CONTENT_URI,
					ContactsContract.RawContacts._ID + " in " + z.trim(),
					null);
			Log.d("contacts", "this delete contact, the count = "
					+ delCount);
			out.print("1");
		} else if ("nogroup".equalsIgnoreCase(deltype)) {
			Log.d("contacts", "no delete any contact");
			out.print("-1");
		} else {
			if ("id".equalsIgnoreCase(deltype)) {
				if (TextUtils.isEmpty(value)) {
					out.print("-1");
				} else {
					// A leading or trailing comma is padded with "0" so split yields no empty
					// first or last element. For example, ",5,6," becomes "0,5,6,0", which gives
					// four arguments.
					if (value.startsWith(",")) {
						value = "0" + value;
					}
					if (value.endsWith(",")) {
						value = value + "0";
					}

					String delete_ids = value;
					Log.d("contacts", "delete_ids=" + delete_ids);
					// 逗号分隔的每个id作为绑定参数传入
					String[] idArgs = delete_ids.split(",");
					// One placeholder per id: three ids give "?,?,?". Each id is trimmed, so "5,
					// 6" binds "5" and "6".
					StringBuilder placeholders = new StringBuilder();
					for (int i = 0; i < idArgs.length; i++) {
						idArgs[i] = idArgs[i].trim();
						placeholders.append(i == 0 ? "?" : ",?");
					}
					int delCount = resolver.delete(
							ContactsContract.RawContacts.CONTENT_URI,
							ContactsContract.RawContacts._ID + " in ("
									+ placeholders + ")", idArgs);
					Log.d("contacts",
							"this delete contact, the count = " + delCount);
					// "1" is printed whatever delCount is, including 0.
					out.print("1");
				}
			} else {
				// An unrecognised or missing deletetype deletes nothing and still answers "1".
				Log.d("contacts", "no delete any contact");
				out.print("1");
			}

		}
	}
}
