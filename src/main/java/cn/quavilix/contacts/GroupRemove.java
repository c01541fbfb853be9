/*
 * Removes a contact group named by the groupname parameter, which is passed as is to the inherited
 * deleteGroup. An empty or missing parameter prints -1. Otherwise it prints 1 whatever count
 * deleteGroup returns, and that count only goes to the log. doGet hands over to doPost.
 */
package cn.quavilix.contacts;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除一个分组
 * 
 */
public class GroupRemove extends BaseServlet {
    private static final long serialVersionUID = 1L;
    
    @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		
		Log.d("contacts","---------GroupNew-------------");
		
		String groupName = request.getParameter("groupname"); // 此处应该是 groupId
	
		Log.d("contacts","groupName= "+groupName);

		if(TextUtils.isEmpty(groupName))
		{
			out.print("-1");
		}
		else
		{
			// A count of 0, meaning no group was removed, still leads to 1 being printed below.
			int result = deleteGroup(groupName);
			Log.d("contacts","this delete Group, the count = "+result);
			out.print("1");
		}
    }

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			doPost(request,response);
	}

}
