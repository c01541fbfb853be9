/*
 * Lists ebook files as JSON under "mata" in one of two modes. listtype=search looks for the
 * keyword in "value" by walking every saved folder recursively. listtype=dir with value "sdcard"
 * merges scans of all saved folders; any other value scans that single relative folder. Each found
 * path becomes a FileEntry with name, formatted size, extension, icon, modification time and a
 * sequential id, and every other request gets an empty list. The recursive search keeps its state
 * in static fields that only the synchronized searchEbooks sets.
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.ebooks.model.FileEntry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.mortbay.fileop.SDCardFileSanner;

public class EbookList extends BaseServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("ebooks", "---------EbookList-----------");

		String listtype = req.getParameter("listtype");
		String value = req.getParameter("value");
		// The search keyword comes from the same "value" parameter as the folder name.
		String keywords = req.getParameter("value");
		String rf = req.getParameter("rf");

		Log.d("ebooks", "listtype=" + listtype + ",value=" + value + ",rf=" + rf);
		// A search with an empty keyword falls through, and because "search" is not "dir" it ends
		// in emptyResult.
		if ("search".equalsIgnoreCase(listtype) && !TextUtils.isEmpty(keywords)) {
			Log.d("ebooks", "search-now");

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String bookdir = sp.getString("ebookdir", "EBOOK");
			String[] dirs = bookdir.split(";");

			List<String> list0 = new ArrayList<String>();
			for (String ebook_dir : dirs) {
				// Each searchEbooks call replaces the shared static list with a new one, so addAll
				// keeps the results from earlier folders.
				List<String> _list0 = searchEbooks(keywords, ebook_dir);
				list0.addAll(_list0);
			}

			List<FileEntry> list = new ArrayList<FileEntry>();
			int fileId = 0;
			for (String fName : list0) {
				FileEntry fileEntry = new FileEntry();
				File f = new File(fName);
				fileEntry.name = f.getName();
				fileEntry.size = Formatter.formatFileSize(context, Long.valueOf("" + f.length()));
				// The text after the last dot is taken without the dot; search results always
				// contain a dot because collectEbooks requires one.
				String extension = f.getName().substring(f.getName().lastIndexOf(".") + 1,
						f.getName().length());
				fileEntry.type = extension;
				// These five formats share a generic icon; every other extension maps by name, for
				// example "epub" to /icons/epub.png, keeping its case.
				if (extension.equalsIgnoreCase("keb") || extension.equalsIgnoreCase("ebk2")
						|| extension.equalsIgnoreCase("ebk3") || extension.equalsIgnoreCase("ndl")
						|| extension.equalsIgnoreCase("ndb")) {
					fileEntry.icon = "/icons/file.png";
				} else {
					fileEntry.icon = "/icons/" + extension + ".png";
				}
				fileEntry.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f
						.lastModified()));
				fileEntry.url = fName;
				// Ids restart at 0 on each response and follow the order of the paths.
				fileEntry.fileId = "" + fileId++;
				list.add(fileEntry);
			}
			String result = "{\"mata\":" + JSONValue.toJSONString(list) + "}";

			out.print(result);
			out.flush();
			return;
		}

		List<String> list0 = new ArrayList<String>();
		if ("dir".equalsIgnoreCase(listtype)) {
			List<String> exNames = new ArrayList<String>();

			for (String ebookExtension : ebookExtensions) {
				exNames.add(ebookExtension);
			}
			// "sdcard" (in any case) merges the scans of all saved folders in their saved order.
			if ("sdcard".equalsIgnoreCase(value)) {
				Log.d("ebooks", "sdcard-now");

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				String bookdir = sp.getString("ebookdir", "EBOOK");
				String[] dirs = bookdir.split(";");

				for (String ebook_dir : dirs) {
					List<String> _list0 = SDCardFileSanner.sanning(exNames, ebook_dir);
					list0.addAll(_list0);
				}

			} else {

				// Wrapping the value in slashes lets a ".." at the start, middle or end match; for
				// example "../x" becomes "/../x/".
				if (value != null && ("/" + value + "/").contains("/../")) {
					Log.e("ebooks", "listtype=" + listtype + ",dir=" + value);
					out.print(emptyResult);
					out.flush();
					return;
				}
				list0 = SDCardFileSanner.sanning(exNames, value);
			}

			List<FileEntry> list = new ArrayList<FileEntry>();
			int fileId = 0;
			for (String fName : list0) {
				FileEntry fileEntry = new FileEntry();
				File f = new File(fName);
				fileEntry.name = f.getName();
				fileEntry.size = Formatter.formatFileSize(context, Long.valueOf("" + f.length()));
				String extension = f.getName().substring(f.getName().lastIndexOf(".") + 1,
						f.getName().length());
				fileEntry.type = extension;
				// The check is case-sensitive and looks for "doc" inside the extension, so "doc"
				// and "docx" both get doc.png, while "DOC" maps to /icons/DOC.png.
				if (extension.contains("doc")) {
					fileEntry.icon = "/icons/doc.png";
				} else if (extension.equalsIgnoreCase("keb") || extension.equalsIgnoreCase("ebk2")
						|| extension.equalsIgnoreCase("ebk3") || extension.equalsIgnoreCase("ndl")
						|| extension.equalsIgnoreCase("ndb")) {
					fileEntry.icon = "/icons/file.png";
				} else {
					fileEntry.icon = "/icons/" + extension + ".png";
				}
				fileEntry.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f
						.lastModified()));
				fileEntry.url = fName;
				fileEntry.fileId = "" + fileId++;
				list.add(fileEntry);
			}
			String result = "{\"mata\":" + JSONValue.toJSONString(list) + "}";

			out.print(result);
			out.flush();
			return;
		}
		// Any listtype other than a valid search or "dir" ends here with an empty list.
		Log.e("ebooks", "listtype=" + listtype + ",dir=" + value);
		out.print(emptyResult);
		out.flush();
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	/**
	 * These are shared by all requests; only searchEbooks, which is synchronized on the class,
	 * sets them before it calls collectEbooks.
	 */
	private static List<String>	foundFiles		= null;
	private static String	keyword = null;
	private static List<String>	extensionFilter	= null;

	/**
	 * Walks the tree depth-first and adds the absolute path of each file whose dotted extension is
	 * in the filter and whose name contains the keyword; both checks are case-sensitive, so
	 * "Novel.TXT" is not matched.
	 */
	private static void collectEbooks(final File f) throws IOException {
		final File[] files = f.listFiles();
		if (files == null) {
			Log.w("search", "listFiles() returned null (directory: " + f + ")");
			return;
		}
		final File[] arrayOfFile1;
		final int j = (arrayOfFile1 = f.listFiles()).length;
		for (int i = 0; i < j; i++) {
			final File subFile = arrayOfFile1[i];
			if (subFile.isDirectory()) {
				collectEbooks(subFile);
			} else if (subFile.isFile()) {
				final String filename = subFile.getName();
				// A file name without a dot has no extension and is never collected.
				if (filename.contains(".")) {
					final int epos = filename.length();
					String extension = filename.substring(filename.lastIndexOf("."), epos);

					if (extensionFilter.contains(extension) && filename.contains(keyword)) {
						foundFiles.add(subFile.getAbsolutePath());
					}
				}
			}
		}
	}

	private static synchronized List<String> searchEbooks(String keyword, String ebook_dir) {

		foundFiles = new ArrayList<String>();
		EbookList.keyword = keyword;

		extensionFilter = new ArrayList<String>();
		for (final String ebookExtension : ebookExtensions) {
			extensionFilter.add(ebookExtension);
		}

		// An empty keyword returns the fresh empty list without touching the disk.
		if (TextUtils.isEmpty(keyword)) {
			return foundFiles;
		}

		File searchDirectory = null;

		// A null folder searches the whole external storage root; otherwise the folder is taken
		// relative to that root.
		if (ebook_dir == null) {
			searchDirectory = Environment.getExternalStorageDirectory();
		} else {
			String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			searchDirectory = new File(sdcardAbsolutePath + "/" + ebook_dir);
		}

		final File[] files = searchDirectory.listFiles();
		// A path that is missing, unreadable or not a directory gives an empty list.
		if (files == null) {
			Log.w("search", "listFiles() returned null (directory: " + searchDirectory + ")");
			return new ArrayList<String>();
		}

		try {

			collectEbooks(searchDirectory);
		} catch (IOException ex) {
			Log.w("EX", "ex--" + ex + ")");
			return new ArrayList<String>();
		}
		return foundFiles;
	}

	/**
	 * Uses the same "mata" key as a real listing, holding an empty array.
	 */
	private static String	emptyResult	= "{\"mata\":[]}";

}
