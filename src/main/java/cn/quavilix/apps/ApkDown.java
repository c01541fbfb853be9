/*
 * Sends one installed application's package file to the HTTP caller as a download. doPost treats
 * the apk parameter as a file path and checks it with isInstalledApk. That method compares the
 * path's canonical form against the sourceDir and publicSourceDir of every package from
 * getInstallPackage. Only on a match is the file streamed to the response. An empty parameter, or
 * any IOException (including the FileNotFoundException thrown for a path that matches no package),
 * ends with the body "-1" instead of file bytes. doGet delegates to doPost.
 */
package cn.quavilix.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * pc下载手机apk文件
 */
public class ApkDown extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		PrintWriter out = null;
		// The value is a file system path, not a package name, and no bytes are read until it
		// passes the installed-package check below.
		String apk = request.getParameter("apk");

		Log.d("apps", "apk=" + apk);

		// apk名称是否为空
		if (TextUtils.isEmpty(apk)) {
			// Both null and the empty string take this branch, which replaces the binary content
			// type so the "-1" marker goes out as text.
			response.setContentType("text/html;charset=utf-8");
			Log.e("ex", "packageName=" + apk);
			out = response.getWriter();
			out.print("-1");
			out.flush();
			out.close();
			return;
		}
		try {
			File downFile = new File(apk);// 文件的真实路径
			if (!isInstalledApk(downFile)) {
				throw new FileNotFoundException(apk);
			}
			// The name is URL-encoded in UTF-8, so a file called "my app.apk" is offered as
			// "my+app.apk".
			response.addHeader("Content-Disposition", "attachment;filename=\""
					+ URLEncoder.encode(downFile.getName(), "utf-8") + "\"");
			ServletOutputStream ou = response.getOutputStream();
			InputStream in = new FileInputStream(downFile);// 文件的真实路径
			int byteCount = 0;
			// Copies in 1024-byte chunks and flushes after each chunk, so the client receives data
			// while the file is still being read.
			byte[] buffer = new byte[1024];
			while ((byteCount = in.read(buffer)) != -1) {
				ou.write(buffer, 0, byteCount);
				ou.flush();
			}
			ou.close();
			in.close();
			System.gc();
			Log.d("apps", "step-2-ok,download Apk_File to IE");
			return;
		} catch (IOException e) {
			Log.e("ex", "e=" + e + "in " + "apps");
			// The status stays 200 as set at the top, so the caller tells failure apart only by
			// the "-1" body.
			response.setContentType("applicatioin/json;charset=utf-8");
			out = response.getWriter();
			out.print("-1");
			out.flush();
			out.close();
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	// 仅允许下载已安装应用的apk文件
	private boolean isInstalledApk(File file) {
		try {
			// Canonical paths resolve ".." segments and symbolic links, so
			// "/data/app/../app/x.apk" compares equal to "/data/app/x.apk".
			String target = file.getCanonicalPath();
			List<PackageInfo> pkgList = getInstallPackage(androidContext
					.getPackageManager());
			for (PackageInfo pkg : pkgList) {
				ApplicationInfo info = pkg.applicationInfo;
				if (info == null) {
					continue;
				}
				// Either the private or the public source path counts as a match, and each is
				// canonicalized the same way as the target.
				if ((info.sourceDir != null && target.equals(new File(
						info.sourceDir).getCanonicalPath()))
						|| (info.publicSourceDir != null && target
								.equals(new File(info.publicSourceDir)
										.getCanonicalPath()))) {
					return true;
				}
			}
		} catch (Exception e) {
			// Any failure here, such as an IOException from getCanonicalPath, is logged and
			// treated as not installed.
			Log.e("ex", "e=" + e + "in " + "apps");
		}
		return false;
	}
}
