/*
 * Collects the absolute paths of files under external storage whose extension is in a given list.
 * sanning picks the root: the storage root for null or "SDCARD", otherwise a subdirectory of it.
 * It then resets the static result list and stores the extension list in a static field.
 * getVCardFileRecursively walks the tree depth-first and appends matches. Because both lists are
 * static, each call replaces the previous result.
 */
package org.mortbay.fileop;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描指定格式的文件列表
 */
public class SDCardFileSanner {
	public static final String LOG_TAG = "SDCardFileSanner";
	public static List<String> filePathNames = null;
	public static List<String> fileExNames = null;

	/**
	 * Returns null when fileNames is null or the walk throws, an empty list when the root cannot
	 * be listed, and otherwise the matches.
	 */
	public static List<String> sanning(List<String> fileNames, String sanRootDirName) {
		Log.d(LOG_TAG, "---fileNames="+fileNames + ",sanRootDirName="+sanRootDirName);
		filePathNames = new ArrayList<String>();
		fileExNames = fileNames;
		if(null == fileExNames){
			return null;
		}
		
		File rootDir = null;
		if (null==sanRootDirName || "SDCARD".equalsIgnoreCase(sanRootDirName)) {
			rootDir = Environment.getExternalStorageDirectory();
		}else{
			String sdcard_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			rootDir = new File(sdcard_dir + "/" + sanRootDirName);
		}
		
		File[] files = rootDir.listFiles();
		if (files == null) {
			Log.w(LOG_TAG, "listFiles() returned null (directory: " + rootDir + ")");
			return new ArrayList<String>();
		}
		
		try {
			SDCardFileSanner.getVCardFileRecursively(rootDir);
		} catch (IOException e) {
			Log.w("EX", "ex--" + e + ")");
			return null;
		}
		
		return filePathNames;
	}
			
	/**
	 * Recursively walk through the directory to obtain all files with the given extensions 递归获取指定扩展名的文件列表
	 */
	private static void getVCardFileRecursively(File file) throws IOException {
		File[] files = file.listFiles();
		if (files == null) {
			Log.w(LOG_TAG, "listFiles() returned null (directory: " + file + ")");
			return;
		}
		
		for(File item: file.listFiles()){
			if(item.isDirectory()){
				getVCardFileRecursively(item);
			}else if(item.isFile()){
				String s_name = item.getName();
				if(s_name.contains(".")){
					int length = s_name.length();
					
					// The extension keeps its dot and its case, so "a.VCF" gives ".VCF" and
					// matches only if the list holds ".VCF" exactly; "archive.tar.gz" gives ".gz".
					String ex_name = s_name.substring(s_name.lastIndexOf("."),length);
					if(fileExNames.contains(ex_name)){
						filePathNames.add(item.getAbsolutePath());
					}
				}
			}
		}
	}

}
