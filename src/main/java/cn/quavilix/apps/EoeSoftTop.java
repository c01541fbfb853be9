package cn.quavilix.apps;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class EoeSoftTop extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	
	@Override
    public void doGet(HttpServletRequest request,
    		HttpServletResponse response) throws ServletException, IOException {

		
		// GET and POST behave the same, since doPost reads no request parameters.
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("apps", "-------EoeSoftTop----------");
		
		
		
		String fullurl = request.getRequestURL().toString();

		String localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_app_top.json";
		
		// requests coming through the PC connection are served from the local file
		if(fullurl.contains("127.0.0.1")){
			
			Log.d("apps", "from pc -- 127.0.0.1 ");
			
			// This read sits outside any try block, so a missing or unreadable file throws
			// IOException out of doPost rather than falling through to the cache or the remote
			// API.
			String jsonlocaldata = FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps", "jsonlocaldata=" + jsonlocaldata);
			
			out.print(jsonlocaldata);
			out.flush();				
			return;			
		}
		
		
		
		
		
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
    	// yyyy_MM_dd pads month and day to two digits, so the fifth of March gives a name ending
    	// _03_05.json. The first request after midnight therefore misses and fetches a fresh list.
    	String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));
    	
    	// one cache file per day
    	String dir_cache_file_name = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_app_top_"+bodyFormat+".json";
    	
		try{
			String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
			
			// An empty file, or one of five characters or fewer, counts as a miss and the request
			// goes on to the remote API, just as a missing file does through the IOException
			// below.
			if(!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length()>5){
				Log.d("apps", "jsoncachedata=" + jsoncachedata);
				out.print(jsoncachedata);
				out.flush();				
				return;
			}					
			
		}catch(IOException ioe){
			
			Log.e("apps", "jsoncachedata(" + dir_cache_file_name + ") is null,pls go on to visit the web_out_api");
			
			
		}
				

		String out_api_url = "http://api.eoemarket.com/index.php?s=quavilix/top/cid/1";
		
		Log.d("apps", "outValue=" +out_api_url);		
		
		// The result is compared with "-1" below, and this class treats that value as a failed
		// fetch.
		String outJsonData = NetWorker.getServerDatabyGet(out_api_url);
		
		Log.d("apps", "outJsonData=" +outJsonData );		
		
		if("-1".equalsIgnoreCase(outJsonData)){
		  
			Log.e("apps", "outJsonData=" +outJsonData );
			
			// This fallback is only printed and never handed to FileCache, so a later request
			// retries the remote API instead of serving it from cache.
			outJsonData = "{'cata': [" +
            "{" +
            		"'ic': 'http://www.phonesuite.example/push/logo_72x72.png'," +
            		"'id': 801," +
            		"'nm': '\u5b89\u8c46\u82d7\u5703'," +
            		"'url': 'http://api.appchina.com/co/quavilix/recommend.json?id=801'" +
            "}" +
    		"]}";
			
			Log.d("apps", "outJsonData=" +outJsonData );
						
			out.print(outJsonData);
			out.flush();					
			return;
		}
		else{
			Log.d("apps", "outJsonData=" +outJsonData );
			
			out.print(outJsonData);
			out.flush();					
			
			// The cache is written on a separate thread after the response has been flushed. The
			// thread is given this request's dir_cache_file_name and outJsonData.
			FileCache fc = new FileCache(dir_cache_file_name, outJsonData);
			fc.start();
			
		}				
	}
	
	
	private String dir_cache_file_name = "";
	private String outJsonData = "";

	/**
	 * Writes one response body to one cache path. Both values are fixed at construction, so
	 * concurrent requests each write their own data and don't share state.
	 */
	class FileCache extends Thread{
		
		private final String dir_cache_file_name;
		private final String outJsonData;
		
		FileCache(String dir_cache_file_name, String outJsonData){
			this.dir_cache_file_name = dir_cache_file_name;
			this.outJsonData = outJsonData;
		}
		
		public void run(){
			
			try{
				// A failure here is only logged, because the client already has its response. The
				// next request that day then finds no cache and fetches again.
				FileUtils.writeStringToFile(new File(dir_cache_file_name), outJsonData);
				Log.d("apps", "FileCache——OK,dir_cache_file_name=" + dir_cache_file_name);
				Log.d("apps", "FileCache——OK,outJsonData=" + outJsonData);
			}catch(IOException ie){
				Log.e("apps", "FileCache——Excepton,dir_cache_file_name=" + dir_cache_file_name);
				Log.e("apps", "FileCache——Excepton,outJsonData=" + outJsonData);
			}
			
			
		}
		
	}
	
	
    
	
}
