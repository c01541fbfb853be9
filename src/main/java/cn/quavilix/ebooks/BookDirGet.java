/*
 * Returns the saved ebook folder list as plain text, with one trimmed folder name per line. GET is
 * handled the same way as POST.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BookDirGet extends BaseServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("ebooks", "------BookDirGet---------");
		

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// When no list has been saved yet, the default "EBOOK" is returned.
		String bookdir = sp.getString("ebookdir", "EBOOK");
		

		// Stored values are joined with ';', but the split also accepts ',', CR and LF; for
		// example "EBOOK;Novels" becomes "EBOOK\nNovels\n".
		String[] dir_s_array = bookdir.split(";|,|\r|\n");
		StringBuffer resultsb = new StringBuffer();
		for (String dir_s : dir_s_array) {
			resultsb.append("" + dir_s.trim() + "\n");
		}
		String result = resultsb.toString();

		out.print(result);
		out.flush();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

}
