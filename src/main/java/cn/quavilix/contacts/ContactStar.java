/*
 * Sets the STARRED column of the one raw contact whose _ID matches the bound id parameter to the
 * star value. It prints "-1" when id is empty and "1" otherwise.
 */
package cn.quavilix.contacts;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于将联系人的STAR=0/1
 * 
 */
public class ContactStar extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();

		String id = req.getParameter("id");
		String star = req.getParameter("star");
		Log.d("contacts", "id=" + id + ",star=" + star);
		if (TextUtils.isEmpty(id)) {
			out.print("-1");
		} else {
			ContentValues values = new ContentValues();
			// star is stored exactly as received, and is null when the parameter is absent.
			values.put(ContactsContract.RawContacts.STARRED, star);
			Uri uri = ContactsContract.RawContacts.CONTENT_URI;
			int updateCount = resolver.update(uri, values, ContactsContract.RawContacts._ID + "=?",
					new String[] { id });
			Log.d("contacts", "updateCount=" + updateCount);
			// "1" is printed even when updateCount is 0, for instance when no raw contact has that
			// id.
			out.print("1");
		}
	}
}
