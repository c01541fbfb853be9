/*
 * Lists the folders directly under external storage as one "~"-separated string of names. Hidden
 * folders, and any the process cannot both read and write, are left out, and the names are sorted.
 */
package cn.quavilix.ebooks;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 遍历显示Sdcard上的根目录是目录
 */
public class SdcardDirList extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public SdcardDirList() {
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		 PrintWriter out= resp.getWriter();        
		Log.d("ebooks","---sdcard root---DirList------------");
		String SDRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		File rootFile = new File(SDRoot);
		Log.d("ebooks","rootFile is ok , "+ rootFile);
		// listFiles returns null when the root cannot be listed: then there is no folder to show.
		File[] list = rootFile.listFiles();
		if (list == null) {
			list = new File[0];
		}
		ArrayList<File> listDir = new ArrayList<File>();  
		StringBuffer vBuffer = new StringBuffer();  
	    for (File f : list) {  
	        if (f.isDirectory()) {  
	            // Hidden folders (leading dot) and folders lacking read or write permission are
	            // skipped.
	            if (f.canRead() && f.canWrite() && !f.getName().startsWith(".")) {  
	                listDir.add(f);  
	            }  
	        }  
	    }  
	    // File ordering compares full paths, which share one parent here, so the list ends up
	    // sorted by folder name.
	    Collections.sort(listDir);  
	    for (File f : listDir) {
	    	// Every name carries a trailing separator, so "Books" and "Music" give "Books~Music~";
	    	// with no matching folder the reply is empty.
	    	vBuffer.append(f.getName() + "~");
		}
	    out.print(vBuffer.toString()+ "");  
	    out.flush();
	}

}
