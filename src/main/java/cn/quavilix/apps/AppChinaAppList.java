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

public class AppChinaAppList extends BaseServlet {
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * These fields live on the servlet instance and are shared by concurrent requests, so
	 * doPost and the FileCache thread work on per-request copies of these values instead.
	 */
	private String dir_cache_file_name = "";
	private String outJsonData = "";

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// 设置输出的所有编码
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = response.getWriter();// 输出流
		Log.d("apps", "-------AppchinaList----------");

		String subjectid = request.getParameter("subjectid");
		String cataid = request.getParameter("cataid");
		
		// An empty subjectid selects cataid. If cataid is also absent, the null is concatenated as
		// the text "null", so the local file becomes null.json.
		String filenameid = "0";
		if (TextUtils.isEmpty(subjectid)) {
			filenameid = cataid;
		} else {
			filenameid = subjectid;
		}
		String fullurl = request.getRequestURL().toString();
		String localfilepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/"
				+ filenameid
				+ ".json";

		File resourceDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/quavilix/resourceapps")
				.getCanonicalFile();
		// Canonicalizing catches ids containing separators or "..". For example, id "12" gives
		// parent resourceapps and passes, while "../12" resolves to quavilix/12.json, whose parent
		// is quavilix, and is answered with "-1".
		File localParent = new File(localfilepath).getCanonicalFile()
				.getParentFile();
		if (localParent == null || !resourceDir.equals(localParent)) {
			Log.e("apps", "invalid id=" + filenameid);
			out.print("-1");
			out.flush();
			return;
		}
		
		// pc访问本地文件
		if (fullurl.contains("127.0.0.1")) {
			Log.d("apps", "from pc -- 127.0.0.1 ");
			String jsonlocaldata = FileUtils.readFileToString(new File(
					localfilepath));
			Log.d("apps", "localjsondata=" + jsonlocaldata);
			out.print(jsonlocaldata);
			out.flush();
			return;
		}

		// 以当天日期作为缓存文件名的一部分
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
		// The pattern yields a four-digit year, month and day joined by underscores. Id 12
		// therefore reads yyh_applist_<year>_<month>_<day>-12.json, and a file from an earlier day
		// is no longer read.
		String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));

		// 从缓存中获取最新的数据，没有则去联网访问
		String dir_cache_file_name = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/quavilix/resourceapps/yyh_applist_"
				+ bodyFormat
				+ "-" + filenameid + ".json";

		try {
			String jsoncachedata = FileUtils.readFileToString(new File(
					dir_cache_file_name));

			// Content of five characters or fewer counts as a miss, as does a missing file caught
			// below; both continue to the network fetch.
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

		String outValue = "";
		// An empty subjectid selects the category endpoint, which returns the first 20 entries
		// sorted by rating; otherwise the recommendation endpoint for that subject id is used.
		if (TextUtils.isEmpty(subjectid)) {// 应用列表
			outValue = "http://api.appchina.com/co/PARTNER_ID/apps.json?categoryId="
					+ filenameid + "&sort=rating&start=0&size=20";
		} else {// 专题推荐列表
			outValue = "http://api.appchina.com/co/PARTNER_ID/recommend.json?id="
					+ filenameid;
		}

		Log.d("apps", "outValue=" + outValue);
		String outJsonData = NetWorker.getServerDatabyGet(outValue);// 获取数据
		Log.d("apps", "outJsonData=" + outJsonData);
		// The fallback returns early, so a failed fetch is never written to the cache and the next
		// request tries the network again.
		if ("-1".equalsIgnoreCase(outJsonData)) {// 获取失败，返回默认数据
			Log.e("apps", "outJsonData=" + outJsonData);
			outJsonData = "{'mata': [{'aN': '安豆苗','apk': 'http://www.appstore-host.example/desktop/cn.quavilix2.phone.apk','des': '安豆苗,安卓手机好伴侣！','dt': '2012-02-23','ic': 'http://www.appstore-host.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";
			Log.d("apps", "outJsonData=" + outJsonData);
			out.print(outJsonData);
			out.flush();
			return;
		}

		Log.d("apps", "outJsonData=" + outJsonData);

		out.print(outJsonData);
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
				// A write failure is only logged, because the response has already gone out; the
				// next request then misses the cache and fetches again.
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
