/*
 * Parses the "bookdir" parameter into folder names, drops some of them, creates each kept folder
 * under external storage and saves the kept names joined by ';' as the "ebookdir" preference. The
 * reply is "1" when the list is saved and "-1" when nothing is saved.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.mortbay.fileop.PCFileToPhoneWithProgress;

public class BookDirSet extends BaseServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("ebooks", "------BookDirSet---------");
		

		String bookdir = req.getParameter("bookdir");
		Log.d("ebooks", "bookdir=" + bookdir);
		if (bookdir != null) {
			// Both ASCII and full-width commas and semicolons are accepted as separators, as well
			// as CR and LF.
			String[] ebookdirs = bookdir.split(";|,|\r|\n|，|；");

			StringBuffer ebookdirssb = new StringBuffer();
			for (String ebookdir : ebookdirs) {
				if (TextUtils.isEmpty(ebookdir)) {
					continue;
				}
				// Six fixed folder names are skipped, case-insensitively; the match runs before
				// trimming, so a name with surrounding spaces is not caught here.
				if ("91PandaReader".equalsIgnoreCase(ebookdir)) {
					continue;
				}
				if ("KingReader".equalsIgnoreCase(ebookdir)) {
					continue;
				}
				if ("iReader".equalsIgnoreCase(ebookdir)) {
					continue;
				}
				if ("snda".equalsIgnoreCase(ebookdir)) {
					continue;
				}
				if ("QQReader".equalsIgnoreCase(ebookdir)) {
					continue;
				}
				if ("sfreader".equalsIgnoreCase(ebookdir)) {
					continue;
				}
				String trimed = ebookdir.trim();
				File f1 = new File(Environment.getExternalStorageDirectory(), trimed);
				// The trimmed name is resolved under external storage, and a name whose result
				// falls outside it is dropped rather than saved.
				if (!PCFileToPhoneWithProgress.isInExternalStorage(f1)) {
					continue;
				}
				if (!f1.exists()) {
					f1.mkdirs();
				}

				// Kept names are stored trimmed and each is followed by ';'; for example "EBOOK,
				// Novels" builds "EBOOK;Novels;".
				ebookdirssb.append("" + ebookdir.trim() + ";");
			}
			// drop the trailing ';'
			int endIndex = ebookdirssb.toString().length() - 1;
			// When no name is kept, the buffer is empty and endIndex is -1, so "-1" is returned
			// and the saved preference is left unchanged.
			if (endIndex < 0) {
				out.print("-1");
				out.flush();
				return;
			}
			String save_ebookdir = ebookdirssb.toString().substring(0, endIndex);

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("ebookdir", save_ebookdir);
			// commit writes synchronously, so a later BookDirGet or DirList request reads the new
			// list.
			editor.commit();
			Log.d("ebooks", "save_ebookdir=" + save_ebookdir);
			out.print("1");
			out.flush();
		} else {
			out.print("-1");
			out.flush();
		}

	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

}
