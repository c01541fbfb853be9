/*
 * Returns the wallpaper list JSON from gowallpaper.json under the DouMiaoUtil.__JETTY_DIR_STRING
 * directory. A remote text file is fetched only when reading that local file throws. A successful
 * remote body is relayed unchanged and not stored. A "-1" result is replaced by a fixed
 * placeholder, so the client always receives a body with status 200.
 */
package cn.quavilix.apps;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.mortbay.fileop.DouMiaoUtil;

public class GoTopWallpaperList extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	
	@Override
    public void doGet(HttpServletRequest request,
    		HttpServletResponse response) throws ServletException, IOException {

		
		// GET and POST produce the same response.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("apps", "-------GoTopWallpaperList----------");
		
				
		String localfilepath = DouMiaoUtil.__JETTY_DIR_STRING+"/webapps/apps/go/gowallpaper.json";
		
		// On success the method returns here, so the network is never contacted while the local
		// file can be read.
		try{
			String jsocallocaldata = FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps", "localjsondata=" + jsocallocaldata);
			
			out.print(jsocallocaldata);
			out.flush();	
			
			return;
		}catch(Exception e){

			Log.e("apps", "localjsondata Ex,e=" + e+",pls go on ,get data from web !!!");
			e.printStackTrace();			

		}	
		
		
		// local file unavailable, fetch the list from the web
		String out_api_url = "http://www.phonesuite.example/apps/go/gowallpaper.txt";
		
		Log.d("apps", "outValue=" +out_api_url);		
		
		// Unlike the app and theme lists, the fetched body is logged only in the branches below,
		// after the "-1" check.
		String outJsonData = NetWorker.getServerDatabyGet(out_api_url);
		
		
		if("-1".equalsIgnoreCase(outJsonData)){
		  
			Log.e("apps", "outJsonData=" +outJsonData );
			
			outJsonData = "{'cata': [{conn_exception}]}";
			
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
