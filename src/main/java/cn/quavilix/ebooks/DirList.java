/*
 * Builds the catalogue as JSON under "cata". It starts with a fixed storage-card entry, then adds
 * one entry for each recognised reader package that is installed, scanning that package's folder
 * for ebooks. It then adds one entry per saved ebook folder, counting the files the scanner finds.
 * Entry ids run from 0 in list order, and the total for the saved folders is then written to
 * preferences as "ebooknumber".
 */
package cn.quavilix.ebooks;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.quavilix.ebooks.model.BookInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.mortbay.fileop.SDCardFileSanner;

public class DirList extends BaseServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = resp.getWriter();
		Log.d("ebooks", "---------DirList-----------");
		req.getParameter("rf");
		// The extensions are copied into a List because the scanner takes a list of suffixes.
		List<String> exNames = new ArrayList<String>();

		for (String ebookExtension : ebookExtensions) {
			exNames.add(ebookExtension);
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		String bookdir = sp.getString("ebookdir", "EBOOK");
		Log.d("ebooks", "bookdir=" + bookdir);

		// The split uses only ';', which is the separator BookDirSet uses when it saves the list.
		String[] dirs = bookdir.split(";");

		String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();

		int ebooknumber = 0;
		List<BookInfo> list = new ArrayList<BookInfo>();
		BookInfo bookInfoSD = null;
		int bookId = 0;
		// This entry is always first, with id 0, an empty count and the marker url "-#-#-" in
		// place of a query.
		bookInfoSD = new BookInfo();
		bookInfoSD.title = "SD存储卡";
		bookInfoSD.count = "";
		bookInfoSD.url = "-#-#-";
		bookInfoSD.sdPath = "";
		// The post-increment gives this entry the current id and advances the counter, so ids are
		// 0, 1, 2 and so on in list order.
		bookInfoSD.bookId = "" + bookId++;
		list.add(bookInfoSD);
		
		PackageManager packageManager = context.getPackageManager();
		// Every installed package is compared against six package names; each match adds an entry
		// whose count is the number of scanned files in a fixed folder.
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			if ("com.nd.android.pandareader".equalsIgnoreCase(packageInfo.packageName)) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.title = "91熊猫看书";
				List<String> list2 = SDCardFileSanner.sanning(exNames, "91PandaReader");
				bookInfo.count = "" + list2.size();
				// The url holds the query that EbookList reads as listtype and value, so a
				// catalogue entry can be opened as a folder listing.
				bookInfo.url = "listtype=dir&value=91PandaReader";
				bookInfo.sdPath = sdcardAbsolutePath + "/91PandaReader";
				bookInfo.bookId = "" + bookId++;
				list.add(bookInfo);
			}
			if ("com.kingreader.framework".equalsIgnoreCase(packageInfo.packageName)) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.title = "开卷有益";
				List<String> list2 = SDCardFileSanner.sanning(exNames, "KingReader/BookShelf");
				bookInfo.count = "" + list2.size();
				bookInfo.url = "listtype=dir&value=KingReader/BookShelf";
				bookInfo.sdPath = sdcardAbsolutePath + "/KingReader/BookShelf/";
				bookInfo.bookId = "" + bookId++;
				list.add(bookInfo);
			}
			if ("com.chaozh.iReaderFree".equalsIgnoreCase(packageInfo.packageName)) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.title = "iReader";
				List<String> list2 = SDCardFileSanner.sanning(exNames, "iReader/books");
				bookInfo.count = "" + list2.size();
				bookInfo.url = "listtype=dir&value=iReader/books";
				bookInfo.sdPath = sdcardAbsolutePath + "/iReader/books";
				bookInfo.bookId = "" + bookId++;
				list.add(bookInfo);
			}

			if ("com.snda.cloudary".equalsIgnoreCase(packageInfo.packageName)) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.title = "云中书城";
				List<String> list2 = SDCardFileSanner.sanning(exNames, "snda/cloudary/book");
				bookInfo.count = "" + list2.size();
				bookInfo.url = "listtype=dir&value=snda/cloudary/book";
				bookInfo.sdPath = sdcardAbsolutePath + "/snda/cloudary/book";
				bookInfo.bookId = "" + bookId++;
				list.add(bookInfo);
			}

			if ("com.qq.reader".equalsIgnoreCase(packageInfo.packageName)) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.title = "QQ阅读";
				List<String> list2 = SDCardFileSanner.sanning(exNames, "QQReader/Download/Books");
				bookInfo.count = "" + list2.size();
				bookInfo.url = "listtype=dir&value=QQReader/Download/Books";
				bookInfo.sdPath = sdcardAbsolutePath + "/QQReader/Download/Books";
				bookInfo.bookId = "" + bookId++;
				list.add(bookInfo);
			}

			if ("com.lectek.android.sfreader".equalsIgnoreCase(packageInfo.packageName)) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.title = "天翼阅读";
				List<String> list2 = SDCardFileSanner.sanning(exNames, "sfreader");
				bookInfo.count = "" + list2.size();
				bookInfo.url = "listtype=dir&value=sfreader";
				bookInfo.sdPath = sdcardAbsolutePath + "/sfreader/";
				bookInfo.bookId = "" + bookId++;
				list.add(bookInfo);
			}

		}

		for (String dir : dirs) {
			Log.d("ebooks", "---dir=" + dir);
			// The scanner may return null; that folder is then logged and skipped, and it uses up
			// no bookId.
			List<String> list2 = SDCardFileSanner.sanning(exNames, dir);

			if (list2 == null) {
				Log.e("ebooks", "exception---dir=" + dir + ",exNames=" + exNames);
				continue;
			}
			BookInfo bookInfo = new BookInfo();
			// The folder name is used as the title, and it is also appended to the url and to the
			// storage path.
			bookInfo.title = dir;
			bookInfo.count = "" + list2.size();
			bookInfo.url = "listtype=dir&value=" + dir;
			bookInfo.sdPath = sdcardAbsolutePath + "/" + dir;
			bookInfo.bookId = "" + bookId++;
			list.add(bookInfo);
			// Only saved folders add to the total, not the reader-package folders; for example
			// EBOOK with 3 files and Novels with 2 gives 5.
			ebooknumber = ebooknumber + list2.size();
		}

		String result = "{\"cata\":" + JSONValue.toJSONString(list) + "}";

		out.print(result);
		out.flush();

		// The count is stored after the response is flushed, and it is rewritten on every request.
		SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp2.edit();
		editor.putInt("ebooknumber", ebooknumber);
		editor.commit();

	}
}
