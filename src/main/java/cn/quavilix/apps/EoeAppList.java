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

public class EoeAppList extends BaseServlet {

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
			Log.d(TAG, "-------EoeAppList----------");
			String subjectid = request.getParameter("subjectid");
			String cataid = request.getParameter("cataid");

			String fullurl = request.getRequestURL().toString();
			String filenameid = "0";
			String localfilepath = "";
			String dir_cache_file_name = "";
			String outJsonData = "";
			File resourceDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps");
			// An empty subjectid selects the category file; with both parameters missing,
			// filenameid is null and the path ends in eoe_app_null.json.
			if(TextUtils.isEmpty(subjectid)){
				filenameid = cataid;
				localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_app_"+filenameid+".json";
			}else{
				filenameid = subjectid;
				localfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_subject_"+filenameid+".json";
			}
			// Ids such as '../x' resolve outside resourceapps after canonicalization and get 400
			// before any file is read.
			if (!isInsideDir(resourceDir, new File(localfilepath))) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// Tested on the request URL without its query string, so it matches when the host or
			// path contains that text; a missing local file makes readFileToString throw out of
			// doPost.
			if (fullurl.contains("127.0.0.1")) { // 我用于测试
				Log.d(TAG, "from pc -- 127.0.0.1 ");
				String jsonlocaldata = FileUtils.readFileToString(new File(localfilepath));
				Log.d(TAG, "localjsondata=" + jsonlocaldata);
				out.print(jsonlocaldata);
				out.flush();
				return;
			}

			{// -----------------第一步，优先访问缓存--让缓存有效---------------------------
				//文件优先
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
				String bodyFormat = sdf.format(new Date(System.currentTimeMillis()));
				// The name carries the current day and id, eoe_applist_<yyyy_MM_dd>-<id>.json, so
				// each new day starts with a fresh fetch.
				dir_cache_file_name = Environment.getExternalStorageDirectory().getAbsolutePath()+"/quavilix/resourceapps/eoe_applist_"+bodyFormat+"-"+filenameid+".json";
				if (!isInsideDir(resourceDir, new File(dir_cache_file_name))) {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
			
				try {
					String jsoncachedata = FileUtils.readFileToString(new File(dir_cache_file_name));
					// Content of five characters or fewer counts as no cache; a missing file
					// throws and falls through to the fetch below.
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
					String outValue = "";
					if(TextUtils.isEmpty(subjectid)){
						outValue = "http://api.eoemarket.com/index.php?s=quavilix/categoryapps/cid/"+cataid;
					}else{
						outValue = "http://api.eoemarket.com/index.php?s=quavilix/subjectsapps/pid/"+subjectid;
					}
					Log.d(TAG, "out_api_url=" + outValue);
					outJsonData = NetWorker.getServerDatabyGet(outValue);
					if ("-1".equalsIgnoreCase(outJsonData)) {
						Log.e(TAG, "NetWorker.back.value=-1");
						outJsonData = "{'mata': [{'aN': '安豆苗','apk': 'http://www.sprout-app.example/desktop/cn.quavilix2.phone.apk','des': '安豆苗，安卓手机好伴侣！','dt': '2012-02-23','ic': 'http://www.sprout-app.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";
						Log.d(TAG, "outJsonData=" + outJsonData);
						out.print(outJsonData);
						out.flush();
						return;
					} 
					Log.d(TAG, "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();	
					// Caching runs after the response is flushed, on its own thread, and stores
					// any text other than '-1'.
					new FileCache(dir_cache_file_name, outJsonData).start();
				}
			}
		}
	}

	/**
	 * Canonical paths resolve '..' and links, and the added separator keeps a sibling such as
	 * resourceapps2 from passing the prefix test; the base folder itself does not count as inside.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Writes the given outJsonData to dir_cache_file_name, both captured when the thread is created.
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
				// writeStringToFile creates missing parent folders; the two-argument form uses the
				// platform default encoding.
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
