/*
 * Returns, as JSON, a list of newly updated games for one category, with GET and POST handled the
 * same way. Requests whose URL contains the loopback address are answered from a fixed local file.
 * Any other request reads today's cache file and falls back to a remote fetch when that file is
 * absent or too short. After replying, it stores a successful body through a background thread. A
 * failed fetch returns a built-in placeholder that is not stored.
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

public class NduoGameNewUpdate extends BaseServlet{
	private static final long serialVersionUID = 1L;
	private String dir_cache_file_name="";
	private String outJsonData="";
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws  ServletException, IOException {
		this.doPost(request, response);	
	}
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		// Status 200 is set up front, so the placeholder sent on a failed fetch also reports
		// success.
		response.setStatus(200);
		PrintWriter out = response.getWriter();

		Log.d("apps", "-------NduoGameNewUpdate----------");
		
		String fullurl = request.getRequestURL().toString(); 
		  
		String localfilepath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_game_newupdate.json";
		if(fullurl.contains("127.0.0.1")){
			Log.d("apps","from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps","jsonlocaldata="+jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
			return;
		}

    	//--one cache file per day
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
		// The pattern joins year, month and day with underscores, so the file name changes at
		// local midnight and earlier days' files are no longer read.
		String bodyFormat=sdf.format(new Date(System.currentTimeMillis()));
    	String dir_cache_file_name=Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/nd_game_newupdate_"+bodyFormat+".json";

		try {
			// A missing file throws IOException, which the catch turns into a log line before
			// falling through to the fetch.
			String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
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
		String outValue="http://nduoa.com/cooperate/apks/cid/82/sort/1/start/1/size/30";
		Log.d("apps", "outValue="+outValue);
		// The fetch runs on the request thread, so the client waits for the remote server's reply.
		String outJsonData=NetWorker.getServerDatabyGet(outValue);
		Log.d("apps", "outJsonData="+outJsonData);
		if("-1".equalsIgnoreCase(outJsonData)){
			Log.e("apps", "outJsonData="+outJsonData);
			// The placeholder holds one category entry and is returned as is, without a cache
			// write.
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
			// A failed write is only logged; with no cache file left behind, the next request that
			// day fetches remotely again.
			try {
				// Uses the values passed in when the thread was created.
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
