/*
 * Answers with a JSON array of the export choices offered to the page, for both GET and POST. It
 * holds two fixed entries, with ids "0" and "1", whose urls call /contacts/export with type=ALL or
 * type=STAR. ContactExport compares the type ignoring case, so these select all contacts and
 * starred contacts.
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.util.Log;

import cn.quavilix.contacts.domain.ContactExportJson;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class ContactExportDirList extends BaseServlet{

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out= response.getWriter();

		Log.d("contacts", "---------ContactExportDirList-------------");


        Cursor cursor=resolver.query(ContactsContract.Groups.CONTENT_URI,
		      new String[]{
              Groups._ID,
              Groups.TITLE,
		      },
            Groups.DELETED+"=0 and " +Groups.SYSTEM_ID +" is null ",
            null,
            null
	    );

        List<ContactExportJson> gList=new ArrayList<ContactExportJson>();

        int zindex=0;

        ContactExportJson any=new ContactExportJson();
        any.id=""+zindex++;
        any.title="\u6240\u6709\u8054\u7cfb\u4eba";
        any.url="/contacts/export?type=ALL";
        gList.add(any);

        ContactExportJson star=new ContactExportJson();
        star.id=""+zindex++;
        star.title="\u52a0\u661f\u8054\u7cfb\u4eba";
        star.url="/contacts/export?type=STAR";
        gList.add(star);

        // Unlike ContactDirList's output, this array is printed bare, not wrapped in an object.
        String outJson=JSONValue.toJSONString(gList);
        out.print(outJson);

        if(cursor!=null){
            // A failure while closing is logged and swallowed, so the JSON already printed remains
            // the response.
            try{
                cursor.close();
            }catch(Exception e){
                Log.e("EX", "close callCursor"+e);
            }
        }
    }

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		doPost(request,response);
	}

}
