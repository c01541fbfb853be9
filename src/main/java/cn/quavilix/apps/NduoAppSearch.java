/*
 * Forwards a search to a remote endpoint and returns its body unchanged, always asking for page 1.
 * The keyword parameter is URL-encoded into the query, and an empty or missing keyword falls back
 * to a fixed search term. Unlike the list servlets there is no local file or cache, so each
 * request goes to the network. A "-1" result is replaced by a fixed one-item list.
 */
package cn.quavilix.apps;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NduoAppSearch extends BaseServlet {

	private static final long serialVersionUID = 1L;
	

    public void doGet(HttpServletRequest request,
    		HttpServletResponse response) throws ServletException, IOException {

		
		// Both HTTP methods run the same search.
		doPost(request, response);
	}


	private String outJsonData = "";
	
    public void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
		
        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
    	PrintWriter out = response.getWriter();
		Log.d("apps", "-------NduoAppSearch----------");		
        
		String keyword_old = request.getParameter("keyword");
		String fw = request.getParameter("fw");
		
		
		
		String fullurl = request.getRequestURL().toString();

				
		
		String outValue = "";
		
		

		// without a keyword, search for the app's own name
		if(TextUtils.isEmpty(keyword_old)){
			
			// This fixed term is placed in the URL as written, without the encoding applied to
			// user keywords.
			outValue = "http://nduoa.com/cooperate/search?q=安豆苗&page=1";
			
		}
		else{
			
			// The container has already decoded the keyword; it is encoded once for the query.
			String keyword_ed = URLEncoder.encode(keyword_old);

			// The keyword was already decoded by the container and is encoded once here. A space
			// becomes + and & becomes %26, so it can't add extra query parameters.
			outValue = "http://nduoa.com/cooperate/search?q="+keyword_ed+"&page=1";		
					
			
		}
		
		
		
		// fw is only logged and has no effect on the URL or the response.
		Log.d("apps", "fw[1,2,11,22]=" +fw);
		Log.d("apps", "outValue=" +outValue);		
		

		String outJsonData = NetWorker.getServerDatabyGet(outValue);
		
		// Only the exact "-1" marker triggers the fixed list. Any other body, including an empty
		// one, is forwarded.
		if("-1".equalsIgnoreCase(outJsonData)){
			Log.e("apps", "NetWorker.back.value=-1");
			
			outJsonData = "{'mata': [{'aN': '安豆苗','apk': 'http://www.phonesuite.example/desktop/cn.quavilix2.phone.apk','des': '安豆苗，安卓手机好伴侣！','dt': '2012-02-23','ic': 'http://www.phonesuite.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";
			
			
			Log.d("apps", "outJsonData=" +outJsonData );
						
			out.print(outJsonData);
			out.flush();					
			return;
		}
		else{
			
			Log.d("apps", "outJsonData=" +outJsonData );
			
			out.print(outJsonData);
			out.flush();
			

			
			
		}			    			
    	

		

	}

	
   
}
