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

public class EoeGameNewUpdate extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	private String dir_cache_file_name = "";
	private String outJsonData = "";
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding(UTF_8);
		response.setContentType(CONTENT_TYPE_JSON);
		response.setStatus(200);
		PrintWriter out = response.getWriter();

		{ // 提取参数
			Log.d(TAG, "-------EoeGameNewUpdate----------");
			String fullurl = request.getRequestURL().toString();
			String localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_game_newupdate.json";
			// The match runs on the request URL without its query string; a missing
			// eoe_game_newupdate.json makes readFileToString throw out of doPost.
			if (fullurl.contains("127.0.0.1")) { // 我用于测试
				Log.d(TAG, "from pc -- 127.0.0.1 ");
				String jsonlocaldata = FileUtils.readFileToString(new File(localfilepath));
				Log.d(TAG, "jsonlocaldata=" + jsonlocaldata);
				out.print(jsonlocaldata);
				out.flush();
				return;
			}

			String dir_cache_file_name;
			{// -----------------第一步，优先访问缓存--让缓存有效---------------------------
				//文件优先
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
				String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));
				// eoe_game_newupdate_<yyyy_MM_dd>.json holds one day's result; the name depends
				// only on the date, so the same file serves every request that day.
				dir_cache_file_name = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_game_newupdate_"+bodyFormat+".json";
			
				try {
					String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
					// Five characters or fewer count as empty; a missing file throws and falls
					// through to the fetch.
					if (!TextUtils.isEmpty(jsoncachedata) && jsoncachedata.length() > 5) {
						Log.d(TAG, "jsoncachedata=" + jsoncachedata);
						out.print(jsoncachedata);
						out.flush();
						return;
					}

				} catch (IOException e) {
					Log.e(TAG, "jsoncachedata(" + dir_cache_file_name + ") is null,pls go on to visit the web_out_api");

				}
			}

			{// -----------------第二步，访问目标接口---------------------------
				{
					// Category 2 is fixed in the path, so each request asks for the same list.
					String outValue = "http://api.eoemarket.com/index.php?s=quavilix/latest/cid/2/";
					Log.d(TAG, "outValue=" + outValue);

					String outJsonData = NetWorker.getServerDatabyGet(outValue);
					Log.d(TAG, "outJsonData=" + outJsonData);
					// The fallback returns before the cache thread starts, so a failed fetch
					// leaves no file for the day.
					if ("-1".equalsIgnoreCase(outJsonData)) {
						Log.e(TAG, "outJsonData=" + outJsonData);
						outJsonData = "{'cata': [{'ic': 'http://www.sprout-app.example/push/logo_72x72.png','id': 801,'nm': '安豆苗圃','url': 'http://api.appchina.com/co/quavilix/recommend.json?id=801'}]}";
						Log.d(TAG, "outJsonData=" + outJsonData);
						out.print(outJsonData);
						out.flush();
						return;
					} 
					Log.d(TAG, "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();	
					// Runs after the flush on a separate thread, so a slow or failed write does
					// not delay or change the response.
					new FileCache(dir_cache_file_name, outJsonData).start();
				}
			}
		}
	}

	/**
	 * Writes the given outJsonData to dir_cache_file_name, both captured when the thread is created;
	 * write errors are only logged.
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
				// Creates missing parent folders and overwrites any earlier file for the same day.
				FileUtils.writeStringToFile(new File(dir_cache_file_name), outJsonData);
				Log.d(TAG, "FileCache——OK,dir_cache_file_name=" + dir_cache_file_name);
				Log.d(TAG, "FileCache——OK,outJsonData=" + outJsonData);

			} catch (IOException e) {
				Log.e(TAG, "FileCache——Excepton,dir_cache_file_name=" + dir_cache_file_name);
				Log.e(TAG, "FileCache——Excepton,outJsonData=" + outJsonData);
			}
		}
	}

}
