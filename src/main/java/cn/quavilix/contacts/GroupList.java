/*
 * Answers a request with a JSON array of the device's contact groups. doPost queries the groups
 * provider through the inherited resolver for rows not marked deleted. It keeps each row whose
 * title is not null as a Group holding id and title, prints the list serialized by json-simple,
 * then closes the cursor. doGet hands over to doPost, so both verbs give the same output.
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import cn.quavilix.contacts.domain.Group;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 查询所有联系人分组列表
 * 
 *   分组列表，可以通过这个，来获取 groupid
 */
public class GroupList extends BaseServlet {
	
    private static final long serialVersionUID = 1L;
	
    @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    	response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
    	
       Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID,ContactsContract.Groups.TITLE }, "deleted=0", null, null);
       List<Group> gList = new ArrayList<Group>();
       // The projection order fixes the column indexes: 0 is _ID and 1 is TITLE. Groups without a
       // title are left out of the result.
       while (cursor.moveToNext()) {
            if(! cursor.isNull(1))
            {
            	Group oneGroup = new Group();
            	oneGroup.id = cursor.getString(0);
            	oneGroup.title = cursor.getString(1);
            	gList.add(oneGroup);
            }
        }
       String outJson = JSONValue.toJSONString(gList);
      out.print(outJson);
      
      // The cursor is closed only after the JSON has been printed, and a failure while closing is
      // just logged.
      if (cursor != null) {
			try {
				cursor.close();
				System.gc();
			} catch (Exception e) {
				Log.e("EX", "close callCursor" + e);
			}
		}
    }

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			doPost(request,response);
	}

}
