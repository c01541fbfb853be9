/*
 * Deletes the files or folders named in "filePathName", separated by "@", processing them in
 * order. Each path must resolve canonically inside external storage and must exist; a folder is
 * deleted along with everything under it. The reply is "1" when every path is deleted and "-1" on
 * the first failure.
 */
package cn.quavilix.ebooks;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 传入要删除的文件名字（有文件夹直接删除该文件夹，没有文件夹就直接删除文件名字）
 */
public class FileRemove extends BaseServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("ebooks", "------FileRemove---------");
		
		
		String filePathName = req.getParameter("filePathName");
		Log.d("ebooks", "filePathName=" + filePathName);
		if (TextUtils.isEmpty(filePathName)) {
			Log.d("ebooks", "isEmpty ");
			
			out.print("-1");
			return;
		}
		// For example "a.txt@books/old" yields the two paths "a.txt" and "books/old".
		String[] filePathName_s = filePathName.split("@");
		for (String fName : filePathName_s) {
			Log.d("ebooks", "fName=" + fName);
			int result = removeFile(fName);
			// Processing stops at the first failure, and paths already deleted stay deleted.
			if ((result) == -1) {
				Log.e("ebooks", "remove one_file on sdcard");
				out.print("-1");
				return;
			}
		}
		out.print("1");

	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	private static int removeFile(String one_file_path) {
		File f = new File(one_file_path);
		try {
			// The canonical path is compared, so ".." segments and symbolic links are resolved
			// before the check.
			if (!isInsideExternalStorage(f)) {
				Log.e("ebooks", "path is not on sdcard");
				return -1;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}
		// A path that is neither a file nor a directory, such as one that does not exist, fails.
		if (!f.isFile() && !f.isDirectory()) {
			Log.e("ebooks", "!f.isFile()_!f.isDirectory()");
			return -1;
		}
		try {

			if (f.isFile()) {
				FileUtils.forceDelete(f);
				Log.d("ebooks", "remove one_file on sdcard");
				return 1;
			}
			// Only directories reach this point; the whole tree beneath the folder is removed
			// recursively.
			FileUtils.deleteDirectory(f);
			Log.d("ebooks", "remove one_folder_and_below_all_files on sdcard");
			return 1;
		} catch (IOException ex) {

			ex.printStackTrace();
			Log.d("EX", "remove folder or file exception on sdcard!");
		}
		return -1;
	}

	private static boolean isInsideExternalStorage(File f) throws IOException {
		String base = Environment.getExternalStorageDirectory().getCanonicalPath();
		String path = f.getCanonicalPath();
		// The separator is appended so a sibling such as "/storage/emulated/01" does not pass for
		// "/storage/emulated/0"; the storage root itself also fails this check.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
