/*
 * Returns, as plain text, the names of the groups that one raw contact belongs to, for both GET
 * and POST. The personid parameter is matched against RAW_CONTACT_ID in the group-membership data
 * rows. Each row's GROUP_ROW_ID is turned into a title by getGroupNameByGroupId, and the titles
 * are joined with ", ".
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContactGroupFetch extends BaseServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		doPost(request,response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out= response.getWriter();

		Log.d("contacts", "---------ContactGroupFetch-------------");


		String personid=request.getParameter("personid");
		// A missing personid gives an empty body, the same output as a contact that is in no
		// group.
		if(TextUtils.isEmpty(personid)){

			out.print("");
			out.flush();

		}else{

			Cursor gCursor =resolver.query(ContactsContract.Data.CONTENT_URI,
			    new String[] {ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
			    ContactsContract.Data.RAW_CONTACT_ID
			    + "=? and "
			    + ContactsContract.Data.MIMETYPE+ "='"
			    + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
			    new String[] { personid },
			    null);


			List<String> gnames=new ArrayList<String>();

			String group_id=null;
			String group_name=null;
			if (gCursor != null) {
				while (gCursor.moveToNext()) {

					group_id = gCursor.getString(0);

					group_name = getGroupNameByGroupId(group_id);
					if (TextUtils.isEmpty(group_name)) {
						continue;
					}
                    // Same title filter as ContactDirList, so groups left out of the directory
                    // list are left out here too.
                    if(group_name.contains("ystem") ||
                       group_name.contains("Starred in Android")
                            ) {
                        continue;
                    }

					gnames.add(group_name);

				}

				gCursor.close();
				gCursor = null;
			}

			// A list holding Friends and Work prints as "Friends, Work", and an empty list prints
			// as an empty string.
			String z=gnames.toString().replace("[", "");
			z=z.replace("]", "");

			out.print(z);
			out.flush();

		}

	}

}
