/*
 * Answers an HTTP request with the installed non-system applications as JSON. doPost passes each
 * package from getInstallPackage whose FLAG_SYSTEM bit is clear to appJsonSet with the tag "user".
 * It then prints AppListJson.toJSONString. If any step throws, NULL_LIST_OUT_JSON is printed
 * instead. doGet delegates to doPost.
 */
package cn.quavilix.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.quavilix.apps.domain.AppListJson;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 向pc发送用户安装的应用列表
 */
public class AppBackupListOnPC extends BaseServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the body sent when building the list fails, so the caller still gets JSON with an
	 * empty array.
	 */
	public static String NULL_LIST_OUT_JSON = "{\"mata\":[]}";

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		// 向浏览器端发送json数据格式
		response.setContentType("applicatioin/json;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();// 输出流
		try {

			PackageManager pManager = androidContext.getPackageManager();
			List<PackageInfo> pkgList = getInstallPackage(pManager);

			AppListJson appListJson = new AppListJson();// 装配json
			for (PackageInfo pkg : pkgList) {
				// The masked value is either 0 or the FLAG_SYSTEM bit, so "<= 0" means the bit is
				// clear. A package with null applicationInfo throws here, and the catch then
				// replaces the whole list with the empty one.
				if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					appJsonSet(appListJson, pkg, "user");// 非系统程序
				}
			}

			String outJson = appListJson.toJSONString();
			out.print(outJson);
			out.flush();
		} catch (Exception e) {
			Log.e("ex", "Applist error coursed by " + e);
			out.print(NULL_LIST_OUT_JSON);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
}
