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

/**
 * 推荐专题目录api
 */
public class AppChinaSubject extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	private String dir_cache_file_name = "";
	private String outJsonData = "";

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// 设置输出的所有编码
		response.setCharacterEncoding("utf-8");
		// 向浏览器端发送json数据格式
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();// 输出流
		Log.d("apps", "-------AppChinaDirList----------");
		
		String fullurl = request.getRequestURL().toString();
		String localfilepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/nduo_subject.json";
		  
		// pc访问本地文件
		if (fullurl.contains("127.0.0.1")) {
			Log.d("apps", "from pc -- 127.0.0.1 ");
			// A missing local file throws an IOException out of doPost instead of producing a
			// fallback body.
			String jsonlocaldata = FileUtils.readFileToString(new File(
					localfilepath));
			Log.d("apps", "jsonlocaldata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush(); 
			return;
		}
		
		// 以当天日期作为缓存文件名的一部分
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		// Formats the current day as year, month and day joined by underscores, so the cache name
		// rolls over daily and old files are no longer read.
		String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));

		String dir_cache_file_name = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/yyh_subject_"
				+ bodyFormat + ".json";
		
		try {
			String jsoncachedata = FileUtils
					.readFileToString(new File(dir_cache_file_name));

			// A file of five characters or fewer is treated as a miss, as is a missing file caught
			// below; both lead to the remote fetch.
			if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5) {
				Log.d("apps", "jsoncachedata=" + jsoncachedata);
				out.print(jsoncachedata);
				out.flush();
				return;// 直接发送缓存数据
			}
		} catch (IOException e) {
			Log.e("apps",
					"jsoncachedata(" + dir_cache_file_name
							+ ") is null,pls go on to visit the web_out_api");
		}
		
		String outValue = "http://api.appchina.com/co/PARTNER_ID/category.json?type=recommend";

		Log.d("apps", "outValue=" + outValue);
		String outJsonData = NetWorker.getServerDatabyGet(outValue);// 获取数据
		Log.d("apps", "outJsonData=" + outJsonData);
		// The fallback path returns before FileCache is started, so failures are not cached and
		// the next request retries the network.
		if ("-1".equalsIgnoreCase(outJsonData)) {// 获取失败，返回默认数据
			Log.e("apps", "outJsonData=" + outJsonData);
			outJsonData = "{'cata': [{'ic': 'http://www.appstore-host.example/push/logo_72x72.png','id': 801,'nm': '安豆苗圃','url': 'http://api.appchina.com/co/PARTNER_ID/recommend.json?id=801'}]}";
			Log.d("apps", "outJsonData=" + outJsonData);
			out.print(outJsonData);
			out.flush();
			return;
		}

		Log.d("apps", "outJsonData=" + outJsonData);

		out.print(outJsonData);
		// The client already has the full body at this point. Two first requests of a day can both
		// fetch, and the later write replaces the earlier one.
		out.flush();

		// The cache is written after the response is flushed, on a separate thread, using this
		// request's values.
		new FileCache(dir_cache_file_name, outJsonData).start();
	}

	// 写文件到缓存文件夹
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
				// Commons IO creates missing parent directories. An IOException is only logged,
				// leaving no cache file, so the next request fetches again.
				FileUtils.writeStringToFile(new File(dir_cache_file_name),
						outJsonData);
				Log.d("apps", "FileCache——OK,dir_cache_file_name="
						+ dir_cache_file_name);
				Log.d("apps", "FileCache——OK,outJsonData=" + outJsonData);
			} catch (IOException e) {
				Log.e("apps", "FileCache——Excepton,dir_cache_file_name="
						+ dir_cache_file_name);
				Log.e("apps", "FileCache——Excepton,outJsonData="
						+ outJsonData);
			}

		}

	}
}
