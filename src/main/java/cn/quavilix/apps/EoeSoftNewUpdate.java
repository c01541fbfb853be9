/*
 * Returns, for GET and POST alike, the JSON list from the remote latest path with cid 1. A URL
 * that contains the loopback host is answered from a fixed file. Otherwise a cache file named for
 * today is tried first, then the remote endpoint. A good reply is saved to today's file by a
 * FileCache thread, and "-1" gives a built-in list that is not saved.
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

public class EoeSoftNewUpdate extends BaseServlet
{
	private static final long serialVersionUID = 1L;
	private String dir_cache_file_name = "";
	private String outJsonData = "";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		this.doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();

		Log.d("apps", "-------EoeSoftNewUpdate----------");
		String fullurl = request.getRequestURL().toString();
		String localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/resourceapps/eoe_app_newupdate.json";
		if (fullurl.contains("127.0.0.1"))
		{
			Log.d("apps", "from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(localfilepath));
			Log.d("apps", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
			return;
		}
		
		
		// 先读取本地缓存文件下的json数据，若读取失败，则请求web的outAPI提供数据
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));
		// SimpleDateFormat follows the device's default time zone, so names such as
		// eoe_app_newupdate_YYYY_MM_DD.json change at local midnight and give one cache file per
		// day.
		String dir_cache_file_name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/resourceapps/eoe_app_newupdate_" + bodyFormat + ".json";
		try
		{
			String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
			// A file of five characters or fewer, such as "{}" at length 2, is a miss, and so is a
			// missing file, which reaches the catch; both lead to the remote fetch.
			if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5)
			{
				Log.d("apps", "jsoncachedata=" + jsoncachedata);
				out.print(jsoncachedata);
				out.flush();
				return;
			}
		}
		catch (IOException e)
		{
			Log.e("apps", "jsoncachedata(" + dir_cache_file_name + ") is null,pls go on to visit the web_out_api");

		}

		// 请求处理文件，返回获取的数据集
		String outValue = "http://api.eoemarket.com/index.php?s=quavilix/latest/cid/" + 1 + "/";
		Log.d("apps", "outValue=" + outValue);
		String outJsonData = NetWorker.getServerDatabyGet(outValue);
		Log.d("apps", "outJsonData=" + outJsonData);

		// Returning before FileCache means the fallback is never written, so the next request
		// retries the remote endpoint.
		if ("-1".equalsIgnoreCase(outJsonData))
		{
			Log.e("apps", "outJsonData=" + outJsonData);
			outJsonData = "{'cata': [{'ic': 'http://www.app-host.example/push/logo_72x72.png','id': 801,'nm': '安豆苗圃','url': 'http://api.appchina.com/co/quavilix/recommend.json?id=801'}]}";
			Log.d("apps", "outJsonData=" + outJsonData);
			out.print(outJsonData);
			out.flush();
			return;
		}

		// 返回数据给pc，并对服务器返回的数据进行本地缓存
		Log.d("apps", "outJsonData=" + outJsonData);
		// Sending before the write starts keeps disk I/O out of the response time.
		out.print(outJsonData);
		out.flush();

		// 对服务器返回的.json数据进行本地缓存
		FileCache thread = new FileCache(dir_cache_file_name, outJsonData);
		// The write runs on its own thread with the file name and data of this request.
		thread.start();
	}

	/**
	 * 对服务器返回的.json数据进行本地缓存
	 */
	class FileCache extends Thread 
	{
		/**
		 * Both values are fixed at construction, so the thread writes exactly what this request
		 * fetched.
		 */
		private final String fileName;
		private final String jsonData;

		FileCache(String fileName, String jsonData)
		{
			this.fileName = fileName;
			this.jsonData = jsonData;
		}
		public void run() 
		{
			try
			{
				FileUtils.writeStringToFile(new File(fileName), jsonData);
				Log.d("apps", "FileCache——OK,dir_cache_file_name=" + fileName);
				Log.d("apps", "FileCache——OK,outJsonData=" + jsonData);
			}
			catch (IOException e)
			{
				// Only logged: the response has already gone out, and a request that later finds
				// no usable file fetches remotely again.
				Log.e("apps", "FileCache——Excepton,dir_cache_file_name=" + fileName);
				Log.e("apps", "FileCache——Excepton,outJsonData=" + jsonData);
			}
		}
	}
}
