/*
 * Answers GET and POST alike with a JSON list of game categories. Requests whose URL contains the
 * loopback address get a fixed local file. Other requests are served from a per-day cache file
 * when it holds usable data, and otherwise from a remote fetch. A failed fetch yields a built-in
 * one-entry list that is never cached. A good body is sent first and then saved by a background
 * thread for later requests that day.
 */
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

public class NduoGameDir extends BaseServlet{
	private static final long serialVersionUID = 1L;
	private String dir_cache_file_name="";
	private String outJsonData="";
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws  ServletException, IOException {
		// Both verbs share one code path, so a change in doPost applies to GET as well.
		this.doPost(request, response);	
	}
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(200);
		PrintWriter out = response.getWriter();

		Log.d("apps", "-------NduoGameDir----------");
		
		String fullurl = request.getRequestURL().toString(); 
		  
		String localfilepath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_game.json";
		// This is a substring test on the whole request URL, so the address appearing anywhere in
		// the host or path selects this branch.
		if(fullurl.contains("127.0.0.1")){
			Log.d("apps","from pc -- 127.0.0.1 ");
			// Unlike the cache read below, a missing or unreadable local file is not caught here,
			// and the IOException leaves doPost.
			String jsonlocaldata = FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps","jsonlocaldata="+jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
			return;
		}

    	//--one cache file per day
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
		String bodyFormat=sdf.format(new Date(System.currentTimeMillis()));
    	String dir_cache_file_name=Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_game_"+bodyFormat+".json";

		try {
			String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
			// Content of five characters or fewer, such as "{}", counts as no cache, and the
			// remote fetch runs again.
			if(!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length()>5){
					Log.d("apps","jsoncachedata="+jsoncachedata);
					out.print(jsoncachedata);
					out.flush();
					return;
				}
		} catch (IOException e) {
			Log.e("apps","jsoncachedata("+dir_cache_file_name+") is null,pls go on to visit the web_out_api");
		}

     	//--get httpbodyData from  web_out_api
		String outValue="http://nduoa.com/cooperate/category/game";
		Log.d("apps", "outValue="+outValue);
		String outJsonData=NetWorker.getServerDatabyGet(outValue);
		Log.d("apps", "outJsonData="+outJsonData);
		// A "-1" result from the fetch marks failure; the fallback below is returned without
		// caching, so the next request tries the remote side again.
		if("-1".equalsIgnoreCase(outJsonData)){
			Log.e("apps", "outJsonData="+outJsonData);
			outJsonData="{'cata': ["+
		              			"{'ic': 'http://www.appshelf.example/push/logo_72x72.png',"+
				                 "'id': 801,"+
				                 "'nm': '应用乐园',"+
				                 "'url': 'http://api.appchina.com/co/quavilix/recommend.json?id=801'"+
		               "}]}"; 
			Log.d("apps","outJsonData="+outJsonData);
			out.print(outJsonData);
			out.flush();
			return;
		}

        Log.d("apps", "outJsonData="+outJsonData);
		out.print(outJsonData);
		
		out.flush();
		// The thread starts only after the flush, so the client never waits on the disk write;
		// requests that arrive before it finishes still miss the cache and fetch again.
		new FileCache(dir_cache_file_name, outJsonData).start();

	}
	
	/*
	 * save jsonData to cacheFile
	 */
   class FileCache extends Thread {
		private final String dir_cache_file_name;
		private final String outJsonData;

		FileCache(String dir_cache_file_name, String outJsonData) {
			this.dir_cache_file_name = dir_cache_file_name;
			this.outJsonData = outJsonData;
		}

		@Override
		public void run() {
			try {
				// Uses the values captured when the thread was created.
				FileUtils.writeStringToFile(new File(dir_cache_file_name), outJsonData);
				Log.d("apps","FileCache——OK,dir_cache_file_name="+dir_cache_file_name);
				Log.d("apps","FileCache——OK,outJsonData="+outJsonData);
			} catch (IOException e) {
				Log.e("apps","FileCache——Excepton,dir_cache_file_name="+dir_cache_file_name);
				Log.e("apps","FileCache——Excepton,outJsonData="+outJsonData);
			}
		}

	}

}
