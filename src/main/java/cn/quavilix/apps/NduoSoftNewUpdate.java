/*
 * Serves one JSON app list to the caller, taking the first source that works: a fixed local file
 * for loopback requests, then a per-day cache file on external storage, then a live GET request.
 * doGet hands off to doPost, which writes the chosen text straight to the response and returns.
 * Only a successful live fetch is written back to the day's cache. That write runs on a separate
 * FileCache thread after the response has been flushed.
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

public class NduoSoftNewUpdate extends BaseServlet {
	private static final long serialVersionUID = 1L;
	private String dir_cache_file_name="";
	private String outJsonData="";
	public NduoSoftNewUpdate() {
		super();
	}

	/**
	 * GET and POST behave the same, because GET only forwards to doPost.
	 */
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("apps", "-------NduoSoftNewUpdate----------");
		// 读取本机json文件（pc调试时用）
		String fullurl=request.getRequestURL().toString();
		String localfilepath=Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/quavilix/resourceapps/nd_app_newupdate.json";
		//如果是pc调试
		if(fullurl.contains("127.0.0.1")){
			Log.d("apps","from pc -- 127.0.0.1 ");
			// A missing or unreadable local file is not caught in this branch. Its IOException
			// leaves doPost instead of falling back to the cache or the network.
			String jsonlocaldata=FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps","jsonlocaldata="+jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
			return;
		}
		// 从sd卡上读json文件，如果缓存文件未过期，拿缓存文件里面的信息；否则走网络
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
		String bodyFormat=sdf.format(new Date(System.currentTimeMillis()));
		// The date in the name limits the cache to one calendar day. Once the local date changes,
		// the name changes too, yesterday's file is never read again, and the first request of the
		// new day goes to the network.
		String dir_cache_file_name=Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/quavilix/resourceapps/nd_app_newupdate_" + bodyFormat+".json";
		try{
			String jsoncachedata=FileUtils.readFileToString(new File(dir_cache_file_name));
			// Content of five characters or fewer is treated as unusable, so an empty or truncated
			// file falls through to the network just like a missing one.
			if(!TextUtils.isEmpty(jsoncachedata)&&jsoncachedata.length()>5){
				Log.d("apps","jsoncachedata="+jsoncachedata);
				out.print(jsoncachedata);
				out.flush();
				return;
			}
		}catch(IOException e){
			// A missing cache file also ends up here, because the read throws when the file does
			// not exist; the request then goes on to the network call.
			Log.e("apps","jsoncachedata("+dir_cache_file_name+") is null,pls go on to visit the web_out_api");
		}
		//调用api
		String outValue="http://nduoa.com/cooperate/apks/cid/83/sort/1/start/1/size/30";// GET
		Log.d("apps","outValue="+outValue);
		String outJsonData=NetWorker.getServerDatabyGet(outValue);
		Log.d("apps","outJsonData="+outJsonData);
		// The network helper's result is compared with "-1", which this code treats as the failure
		// signal.
		if("-1".equalsIgnoreCase(outJsonData)){
			Log.e("apps","outJsonData="+outJsonData);
			// The fallback is sent but not cached, so the next request tries the network again
			// instead of serving this placeholder for the rest of the day.
			outJsonData="{'cata': [{'ic': 'http://www.seedling-apps.example/push/logo_72x72.png','id': 801,'nm': '\u5b89\u8c46\u82d7\u5703','url': 'http://api.appchina.com/co/quavilix/recommend.json?id=801'}]}";
			Log.d("apps","outJsonData="+outJsonData);
			out.print(outJsonData);
			out.flush();
			return;
		}
		Log.d("apps","outJsonData="+outJsonData);
		// The response is flushed before the cache thread starts, so the file write never delays
		// the reply.
		out.print(outJsonData);
		out.flush();
		// 开线程写入到sd卡的缓存文件
		new FileCache(dir_cache_file_name, outJsonData).start();
	}
	
	/**
	 * Keeps the path and text it is given at construction, so it does not depend on doPost's local
	 * variables after that method has returned.
	 */
	class FileCache extends Thread{
		private final String dir_cache_file_name;
		private final String outJsonData;
		FileCache(String dir_cache_file_name, String outJsonData) {
			this.dir_cache_file_name = dir_cache_file_name;
			this.outJsonData = outJsonData;
		}
		public void run() {  
			try{
				// Replaces any file already written for the day. A failed write is only logged and
				// does not affect the request that started the thread.
				FileUtils.writeStringToFile(new File(dir_cache_file_name),outJsonData);
				Log.d("apps","FileCache——OK,dir_cache_file_name="+dir_cache_file_name);
				Log.d("apps","FileCache——OK,outJsonData="+outJsonData);
			}catch(IOException e){
				Log.e("apps","FileCache——Excepton,dir_cache_file_name="+dir_cache_file_name);
				Log.e("apps","FileCache——Excepton,outJsonData="+outJsonData);
			}
	    }  
	}

}
