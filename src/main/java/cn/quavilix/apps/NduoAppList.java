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

public class NduoAppList extends BaseServlet {

	private static final long serialVersionUID = 1L;
	

    public void doGet(HttpServletRequest request,
    		HttpServletResponse response) throws ServletException, IOException {

		
		doPost(request, response);
	}


	private String dir_cache_file_name = "";
	private String outJsonData = "";
	
    public void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
		
        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
    	PrintWriter out = response.getWriter();
		Log.d("apps", "-------NduoAppList----------");		
        
		// Either parameter may be absent. getParameter then returns null, which the checks below
		// treat as empty.
		String subjectid = request.getParameter("subjectid");
		String cataid = request.getParameter("cataid");
		
		
		String fullurl = request.getRequestURL().toString();
		
		// a subject id takes precedence over a category id
		String filenameid = "0";
		String localfilepath = "";
		// A non-empty subjectid always wins. If both are missing, cataid is null and string
		// concatenation produces the name nd_app_null.json, which still passes the directory
		// check.
		if(TextUtils.isEmpty(subjectid)){
			filenameid = cataid;
			localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_app_"+filenameid+".json";
		}
		else{
			filenameid = subjectid;
			localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_subject_"+filenameid+".json";
		}
		
		// An id carrying enough ../ segments to climb above resourceapps resolves to a canonical
		// path outside it. The prefix test then fails and the request stops with 400 before any
		// read.
		if(!isInResourceDir(localfilepath)){
			Log.e("apps", "invalid id=" + filenameid);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		
		
		
		// requests coming through the PC connection are served from the local file
		if(fullurl.contains("127.0.0.1")){
			
			Log.d("apps", "from pc -- 127.0.0.1 ");
			
			String jsocallocaldata = FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps", "localjsondata=" + jsocallocaldata);
			
			out.print(jsocallocaldata);
			out.flush();		
			return;			
		}
		
		
	
    	// With the day format padded to two digits, cataid 5 on the fifth of March gives a cache
    	// name ending _03_05-5.json. A subject id and a category id with the same value therefore
    	// share one cache file.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
    	String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));

    	
    	
    	// one cache file per day and id
    	String dir_cache_file_name = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_applist_"+bodyFormat+"-"+filenameid+".json";
    	
		// The id is checked again because it is embedded in a different file name here, and this
		// name is later written by FileCache.
		if(!isInResourceDir(dir_cache_file_name)){
			Log.e("apps", "invalid id=" + filenameid);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
    	
		try{
			String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
			
			// A cache file of five characters or fewer is ignored and the remote API is queried,
			// as it is when the read throws IOException.
			if(!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length()>5){
				Log.d("apps", "jsoncachedata=" + jsoncachedata);
				out.print(jsoncachedata);
				out.flush();				
				return;
			}					
			
		}catch(IOException ioe){
			
			Log.e("apps", "jsoncachedata(" + dir_cache_file_name + ") is null,pls go on to visit the web_out_api");
				
			
		}	
			
    	
    	
		String outValue = "";
		
		
		// The URL follows the same precedence as the file name. Each form asks the remote service
		// for 30 entries.
		if(TextUtils.isEmpty(subjectid)){
			
			outValue = "http://nduoa.com/cooperate/apks/cid/"+cataid+"?start=1&size=30";
			
		}
		else{
				
			outValue = "http://nduoa.com/cooperate/specialApks/id/"+subjectid+"/sort/1/star/1/size/30";		
			
		}			
		

		
		
		Log.d("apps", "out_api_url=" +outValue );
		
		String outJsonData = NetWorker.getServerDatabyGet(outValue);
		
		// The fixed list is returned without starting FileCache, so the next request retries the
		// network.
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
			

			// The cache is written on a separate thread after the response has been flushed. The
			// thread is given this request's file name and data when it is created.
			FileCache fc = new FileCache(dir_cache_file_name, outJsonData);
			fc.start();
			
			
		}			    			
    	

		

	}

	
	/**
	 * Compares canonical paths, so . and .. segments and symbolic links are resolved before the
	 * prefix test. The appended separator keeps a sibling such as resourceapps2 from matching.
	 * getCanonicalPath can throw IOException, which leaves doPost unhandled.
	 */
	private static boolean isInResourceDir(String path) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps");
		return new File(path).getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
	}

	/**
	 * Holds one path and one body, both fixed at construction. Each request therefore writes its
	 * own cache file from its own thread after the client has been answered.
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
				// A failed write is only logged. The cache stays missing and the next request
				// fetches again.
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
