/*
 * Receives a multipart HTTP upload and writes each uploaded file into a directory on the device.
 * upload first scans the form fields for a TO_SAVE_DIR value that replaces the default directory.
 * A second pass then writes every file part with a non-empty name there, naming it with
 * getFileOnlyName. The chosen directory is also kept in the static target_save_dir, which all
 * callers share. getFileOnlyName and lastNameSegment reduce a client-supplied path, whether
 * Windows-style or URL-encoded, to a bare file name.
 */
package org.mortbay.fileop;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class PcFile2Phone {
	public static final String	TAG	= "PcFile2Phone";
	public static final String	TO_SAVE_DIR	="TO_SAVE_DIR";
	/**
	 * Directory used by the latest upload call: set to the default at the start, then replaced
	 * when a TO_SAVE_DIR field passes the storage check.
	 */
	public static String target_save_dir =null;
	
	/**
	 * Returns the paths of the saved files in request order. Returns null when the request is not
	 * multipart, when TO_SAVE_DIR points outside external storage, or when parsing or writing any
	 * part throws.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> upload(String fileSaveDefaultDir, HttpServletRequest request, boolean isApkFile) {
		Log.d(TAG, "--------PcFile2Phone.upload---------");
		if (ServletFileUpload.isMultipartContent(request)) {	//判断请求的消息是否属于上传的文件
			List<String> fileNames = new ArrayList<String>();
			
			// mkdir creates only the last path element, so the parent of the default directory
			// must already exist.
			File temDir = new File(fileSaveDefaultDir);
			// 创建此抽象路径名指定的文件夹
			if(!temDir.exists()){
				temDir.mkdir();
			}
			target_save_dir = fileSaveDefaultDir;
			// 建立DiskFileItemFactory对象，通过这个对象才能构造真正对文件上传具解析能力的ServletFileUpload类
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 设置用于解析基于HTTP请求的FileUpload曾用到的工厂(FileItemFactory)的大小阈值，超过阈值，解析器将会生成一文件缓存起来。
			factory.setSizeThreshold(1024 * 1024);// 设置文件缓存的大小是1Mb
			
			// 建立一个上传用的ServletFileUpload对象
			ServletFileUpload upload = new ServletFileUpload(factory);
			//Sets the size limit for uploaded files.
			upload.setSizeMax(Integer.MIN_VALUE);// 若我们设定的异常上传的限制大小为负数时，系统会认为是最大值
			
			boolean isNotFormField = false;// 是否为二进制流标记
			try {
				// 解析传过来的请求内容列表，内部有表单字段,文件流,文件名,文件大小,mime类型等数据,对每个流都是一个FileItem对象
				List<FileItem> items = upload.parseRequest(request);
				Iterator<FileItem> iter = items.iterator();
				while (iter.hasNext()) {	// 每一个数据流都是一个FileItem对象,用循环取出每个FileItem对象的内容
					FileItem item = iter.next();
					
					//判断该内容是否是表单域内容
					if(item.isFormField()) {	// for file browse. isFormField == true
                        String name = item.getFieldName();	// file browse name
                        String value_here = null;
                        // Form values are URL-decoded as UTF-8; if that charset is unavailable,
                        // the raw string is kept.
                        try{
                        	value_here = URLDecoder.decode(item.getString(),"utf-8");
                        }catch(UnsupportedEncodingException ex){
                        	value_here=item.getString();
                        }
                        // A blank field falls back to the external storage root, so an empty
                        // TO_SAVE_DIR still names a real directory.
                        if(TextUtils.isEmpty(value_here)){
                        	// 未指定目录时使用SD卡根目录
                        	value_here = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }
                        // Only the TO_SAVE_DIR field matters here. The loop ends at the first such
                        // field, so a later duplicate is ignored; other form fields are passed
                        // over.
                        if ( TO_SAVE_DIR.equals(name)) {
    						// The directory is checked before anything is written, so a failed
    						// check leaves no file saved.
    						if (!PCFileToPhoneWithProgress.isInExternalStorage(new File(value_here))) {
    							Log.e(TAG, "save dir is outside external storage");
    							return null;
    						}
    						// 创建此抽象路径名指定的文件夹
    						temDir = new File(value_here);
    						if(!temDir.exists()){
    							temDir.mkdir();
    						}
    						target_save_dir = value_here;
    						break;
                        }
                    }
				}
				// Second pass over the same parsed list. The target directory is fixed by now, so
				// file parts that came before the TO_SAVE_DIR field still go to the chosen
				// directory.
				Iterator<FileItem> iter_move = items.iterator();
				while (iter_move.hasNext()) {	// 每一个数据流都是一个FileItem对象,用循环取出每个FileItem对象的内容
					FileItem item = iter_move.next();
					isNotFormField = !item.isFormField();	// 是否为二进制流变量
					
					if (isNotFormField) {	// 为二进制文件
						Log.d(TAG, "isNotFormField=" + item);
						String file_name = item.getName();
						// A file input left empty in the form arrives with an empty name and is
						// skipped.
						if (TextUtils.isEmpty(file_name)) {
							Log.d(TAG, "isEmpty ,so continue!");
							continue;
						}
						
						// Only the final name segment is used, so a client name like
						// "C:\\pics\\100.jpg" is saved as temDir/100.jpg; names that reduce to ""
						// (such as "..") are skipped.
						String only_name = getFileOnlyName(file_name);
						if (TextUtils.isEmpty(only_name)) {
							Log.d(TAG, "isEmpty ,so continue!");
							continue;
						}
						File saveFile = new File(temDir, only_name);
						item.write(saveFile);	// 保存该二进制流到文件中
						// The recorded path joins the directory and the name with "/".
						fileNames.add(temDir + "/" + only_name);
						Log.d(TAG, "write one sdcard file ok,saveFile = " + saveFile);
					}
				}
				return fileNames;
			}catch (FileUploadException e) {
				Log.e(TAG, "FileUploadException,e=" + e);
				return null;
			} catch (Exception e) {
				Log.e(TAG, "Exception,e=" + e);
				return null;
			}
		}else{
			Log.e(TAG, "request is not FileFormat , (isMultipartContent)");
			return null;
		}
	}
	
	/**
	 * Cuts everything up to the last backslash, URL-decodes the rest as UTF-8, then
	 * lastNameSegment cuts again at any "/" or "\\" that the decoding revealed. For example,
	 * "dir%2Fpic+1.jpg" decodes to "dir/pic 1.jpg" and yields "pic 1.jpg".
	 */
	public static String getFileOnlyName(String filePathName){
		if(filePathName.contains("\\")){
			int indexOf = filePathName.lastIndexOf("\\");
			int length = filePathName.length();
			try{
				return lastNameSegment(URLDecoder.decode(filePathName.substring(indexOf + 1, length), "utf-8"));
			}catch(UnsupportedEncodingException ex){
				return lastNameSegment(filePathName.substring(indexOf + 1, length));
			}
		}else{
			try{
				return lastNameSegment(URLDecoder.decode(filePathName, "utf-8"));
			}catch(UnsupportedEncodingException ex){
				return lastNameSegment(filePathName);
			}
		}
	}
	
	/**
	 * Takes the text after the last "/" or "\\", or the whole string when neither occurs
	 * (lastIndexOf gives -1, so substring starts at 0). "." and ".." become "", so callers treat
	 * them as no name.
	 */
	private static String lastNameSegment(String name){
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String last = name.substring(idx + 1);
		if (".".equals(last) || "..".equals(last)) {
			return "";
		}
		return last;
	}
	
	/**
	 * Prints a sample Windows path and its reduced name, "100.jpg".
	 */
	public static void main(String[] args) {
		String aa = "C:\\Documents and Settings\\demouser\\My Documents\\My Pictures\\100.jpg";
		String bb = PcFile2Phone.getFileOnlyName(aa);
		System.out.println(aa);
		System.out.println(bb);
	}
}
