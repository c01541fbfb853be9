/*
 * Builds the directory list as a JSON object {"cata":[...]} and writes it to the response, for
 * both GET and POST. Three fixed entries come first, with ids d0, d1 and d2: starred contacts, all
 * contacts and a separator whose url is "#". The first two each get a count from getContactCount
 * and a listtype query string. After them comes one entry per group read from the group summary
 * provider, with id "g" plus the group row id, its member count and a query string that selects
 * that group.
 */
package cn.quavilix.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.UILeft;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

public class ContactDirList extends BaseServlet {

	private static final long serialVersionUID = 1L;
    public static final String CONTACTS_WEB_ROOT ="/contacts/";
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request,response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out= response.getWriter();

		Log.d("contacts", "---------ContactDirList-------------");


		Cursor groups=null;
		// Running counter for the fixed entries: each use post-increments it, giving d0, d1 and d2
		// in order.
		int indexz=0;

        List<UILeft> on_cata=new ArrayList<UILeft>();


        UILeft all_star=new UILeft();
        all_star.id="d"+indexz++;
        all_star.title= "\u52a0\u661f\u8054\u7cfb\u4eba";
        all_star.num=getContactCount("star");
        all_star.url="listtype=star&value=star";
        on_cata.add(all_star);

        UILeft all=new UILeft();
        all.id="d"+indexz++;
        all.title= "\u6240\u6709\u8054\u7cfb\u4eba";
        all.num=getContactCount("all");
        all.url="listtype=all&value=all";
        on_cata.add(all);

        // separator entry
        UILeft sp=new UILeft();
        sp.id="d"+indexz++;
        sp.title= "-@-@-";
        sp.url="#";
        on_cata.add(sp);

        // The selection keeps groups that are not deleted, have no system id and have a non-null
        // title.
        groups=resolver.query(
				       ContactsContract.Groups.CONTENT_SUMMARY_URI,
				       new String[]{
				       Groups._ID,
				       Groups.TITLE,
                       Groups.SUMMARY_COUNT
				       },
				       Groups.DELETED+"=0 and " +
                       Groups.SYSTEM_ID +" is null and "+
				       Groups.TITLE+" is not null"
				       , null,
				       null
	    );





        String group_id=null;
        String group_name=null;

		while(groups.moveToNext()){
			if(!groups.isNull(0) ){
				//add to result

				UILeft one_group=new UILeft();
				group_id=groups.getString(0);
				one_group.id="g"+group_id;

				one_group.title=groups.getString(1);
				group_name=one_group.title;
				if(TextUtils.isEmpty(one_group.title)){
					// Groups with an empty title are skipped.
					continue;
				}

                // Titles containing "ystem" or "Starred in Android" are dropped even when they
                // passed the query's filter.
                if(group_name.contains("ystem") ||
                   group_name.contains("Starred in Android")
                        ){
                    continue;
                }

                // Column 2 is SUMMARY_COUNT from the projection, passed on as a string.
                one_group.num=groups.getString(2);

                // ContactList finds the members by the group's row id.
                one_group.url="listtype=group&value="+group_id;
				on_cata.add(one_group);



			}
		}

        // The cursor is closed only after the JSON has been written and flushed.
        final String outjson = "{\"cata\":"+ JSONValue.toJSONString(on_cata)+"}";
        out.print(outjson);
        out.flush();

        if (groups != null) {
			groups.close();
			groups=null;
			System.gc();
		}

	}



}
