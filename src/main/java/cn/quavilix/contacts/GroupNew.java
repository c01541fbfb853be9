/*
 * Creates a contact group or renames one, choosing by which request parameters are present, and
 * prints a plain-text result code. Without groupname it prints -1. With only groupname it calls
 * the inherited newGroup and prints what that returns. With both parameters it renames. doGet
 * hands over to doPost.
 */
package cn.quavilix.contacts;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GroupNew extends BaseServlet {
    private static final long serialVersionUID = 1L;
    
    /**
     * 新增分组
     * 
     * 修改分组名称
     */
    @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		String groupname = request.getParameter("groupname");
		String groupnewname = request.getParameter("groupnewname");
		
		Log.d("contacts","---------GroupNew-------------");
		Log.d("contacts","groupname="+groupname+",groupnewname="+groupnewname);
		
		if(TextUtils.isEmpty(groupname)) // 未传递参数 group 
		{
		
			out.print("-1");
		}
		else if(TextUtils.isEmpty(groupnewname)) // 未传递参数 groupnew
		{
			String new_group_id = newGroup(groupname);
			
			Log.d("contacts","group_id="+new_group_id+",groupName="+groupname);
			
			out.print(new_group_id);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Groups.TITLE, groupnewname);
			
			// Here groupname is matched against _id, not against the title, and rows flagged
			// deleted are skipped. For example, groupname=5 with groupnewname=Friends sets the
			// title of group 5 and updates 1 row.
			int z=resolver.update(ContactsContract.Groups.CONTENT_URI, values, "_id=? and deleted=0 ", new String[]{ groupname });

			Log.d("contacts","groupname="+groupname+",groupnewname="+groupnewname);
			// Only exactly one updated row counts as success; no match gives 0 and prints -1.
			if(z==1)
				out.print("1");
			else
			{
				Log.e("ex","UNKNOWN EXCEPTION");
				out.print("-1");
			}
		}
    }

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			doPost(request,response);
	}

}
