/*
 * Receives a multipart HTTP upload into device storage. checkParameter fills UploadParam with the
 * task id, the default directory and the content length, and checks that size against free
 * external-storage space. upload then parses the request, lets a TO_SAVE_DIR form field redirect
 * the target (only within external storage), writes each file part, and returns the saved paths.
 * Progress state is shared through the ServletContext under COMPLETED_SIZE+taskId and STOP+taskId,
 * and through the static target_save_dir.
 */
package org.mortbay.fileop;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class PCFileToPhoneWithProgress {

	public static final String TO_SAVE_DIR = "TO_SAVE_DIR";
	private static final String TAG = "PCFileToPhone";
	
	/**
	 * The last directory chosen by any upload call, shared across all requests.
	 */
	public static String target_save_dir = null;
	public static int SUCCESS = 1;
	/**
	 * Interpreted in KB by enoughSpace, so the cap is 2 × 1,048,576 KB, which is 2 GB.
	 */
	private static long MAX_UPLOAD_SIZE = 1024 * 1024;
	/**
	 * Prefix for ServletContext attribute keys; the task id is appended to it.
	 */
	public final static String COMPLETED_SIZE = "sdcardCompletedSize_";
	public final static String STOP = "stop_";
	public static final String TASK_ID = "task_id";

	/**
	 * Returns null for a non-multipart request, an unusable directory, a save directory outside
	 * external storage, or any exception. Otherwise it returns one "dir/name" string for each
	 * non-empty file part, and the list may be empty.
	 */
	@SuppressWarnings("unchecked")
	public static  List<String> upload(
			HttpServletRequest request, final UploadParam param, ServletContext mctx){   
		Log.d("PCFileToPhone", "--------upload---------");
		List<String> fileNames = null;
		if (!ServletFileUpload.isMultipartContent(request)) {
			Log.e(TAG, "request is not FileFormat , (isMultipartContent)");
			return fileNames;
		}
		
		fileNames = new ArrayList<String>();
        //deal with save path , create, readable, writable
		File temDir = new File(param.filePathDir);
        if(!temDir.exists()){
            // mkdir creates only the last path level; the isDirectory and canWrite checks below
            // catch a failure.
            temDir.mkdir();
        }
        if(!temDir.isDirectory()){
        	fileNames = null;	
        	return fileNames;
        }
        if(!temDir.canWrite()){
        	fileNames = null;	
        	return fileNames;
        }
        target_save_dir = param.filePathDir;
        
        Log.d(TAG, "pc to phone path dir= " + param.filePathDir + ",filesize=" + param.fileSize + ",taskId=" + param.taskId);
   
        // The per-task list gains this param on every call, so repeated uploads with the same
        // taskId accumulate entries.
        List <UploadParam> completedSizeList = (List <UploadParam>) mctx.getAttribute(COMPLETED_SIZE + param.taskId );

		if (completedSizeList == null){
			completedSizeList = new ArrayList <UploadParam> ();
			Log.d(TAG, "completedSizeList completedSize_" + param.taskId );
			mctx.setAttribute(COMPLETED_SIZE + param.taskId, completedSizeList);
		} 
		
		completedSizeList.add(param);
		
     	DiskFileItemFactory fac = new DiskFileItemFactory();
		
		// Parts up to 1 MB stay in memory; larger parts are written to temporary files on disk.
		fac.setSizeThreshold(1 * 1024 * 1024); //1M
		ServletFileUpload upload = new ServletFileUpload(fac);
		// A negative maximum leaves the total request size unchecked by the parser.
		upload.setSizeMax(-2147483648L); 
    
		ProgressListener progressListener = new UploadListener(param.taskId, mctx, upload, param);
		upload.setProgressListener(progressListener);
	
		
       try {
			// Reads the whole body, and the progress listener receives updates while it does.
			List<FileItem> fileItems = upload.parseRequest(request);
			// Stays true unless a TO_SAVE_DIR field is found.
			boolean tag = true;
			Iterator<FileItem> it = fileItems.iterator();
			String savePath = null;
			// The first pass looks only at form fields. The first TO_SAVE_DIR field ends it, so
			// later fields with that name are ignored.
			while(it.hasNext()){
				FileItem fileItem = it.next();			
				if(fileItem.isFormField()){
					String fieldName = fileItem.getFieldName();
					try{						
						savePath = URLDecoder.decode(fileItem.getString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						savePath = fileItem.getString();
					} 
					
				    // The default is applied to every form field's value before its name is
				    // checked, so an empty TO_SAVE_DIR means the storage root.
				    if (TextUtils.isEmpty(savePath)){ 
					  savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				    }

					if(TO_SAVE_DIR.equals(fieldName)){// SAVE DIR
						// Canonical resolution means a value such as "/sdcard/../data" is judged
						// by where it really points.
						if (!isInExternalStorage(new File(savePath))) {
							Log.e(TAG, "save dir is outside external storage");
							fileNames = null;
							return fileNames;
						}
						temDir = new File(savePath);
						tag = false;
						break;
					} 
				} 
			 
			} 
			if(!tag){
		        if(!temDir.exists()){
		            temDir.mkdir();
		        }
				target_save_dir = savePath;
			}
			 
			// The second pass writes file parts in request order, so two parts with the same base
			// name leave only the later file.
			it = fileItems.iterator();
			while (it.hasNext()) {
				FileItem fileItem = (FileItem) it.next();			
				if (!fileItem.isFormField()) {
					Log.d(TAG, "isNotFormField=" + fileItem);
					String name = fileItem.getName();
					if (TextUtils.isEmpty(name)) {
						Log.d(TAG, "isEmpty ,so continue!");
						continue;
					}
			    
					// Only the base name is kept, so a client-supplied path cannot place the file
					// elsewhere.
					File saveFile = new File(temDir, getFileOnlyName(name));
				    fileItem.write(saveFile);
					fileNames.add(temDir + "/" +getFileOnlyName(name));
					
					Log.d("PCFileToPhone", "write one sdcard file ok,saveFile = " + saveFile);

				}
			}
		}  catch (FileUploadException e) {
			Log.e(TAG, "FileUploadException,e=" + e);
			fileNames = null;	
			return fileNames;
		}	catch (Exception e) {
			Log.e(TAG, "Exception,e=" + e);
			fileNames = null;	
			return fileNames;
		} finally {
			Log.d("PCFileToPhone", "upload finally ");
			// This runs on every exit after the multipart check, including the early returns. It
			// records the declared size when it is all digits, and otherwise the request's content
			// length, which is -1 when unknown.
			if (TextUtils.isEmpty(param.fileSize) ||  !TextUtils.isDigitsOnly(param.fileSize))
				param.sCompletedSize = (long) request.getContentLength();
			else
				param.sCompletedSize = Long.parseLong(param.fileSize);
			// A cancel reported through the listener is published to other requests as STOP+taskId
			// = 2.
			if(param.sError == UploadListener.UPLOAD_CANCEL){
				mctx.setAttribute(STOP + param.taskId, 2);
			}
		}

		return fileNames;

	}

	/**
	 * Strips any client path and URL-decodes the name. For example, "C:\docs\a%2Fb.txt" becomes
	 * "a%2Fb.txt", then decodes to "a/b.txt", and the final strip leaves "b.txt". A malformed
	 * percent escape throws IllegalArgumentException, which is not caught here.
	 */
	public static String getFileOnlyName(String name){
		if(name.contains("\\")){
			int index = name.lastIndexOf("\\");
			int len = name.length();
			try{			
				name = URLDecoder.decode(name.substring(index + 1 , len), "utf-8");
			} catch (UnsupportedEncodingException e) {
				name = name.substring(index + 1, len) ;
			} 
		}  else{
			try{			
				name = URLDecoder.decode(name, "utf-8");
			} catch (UnsupportedEncodingException e) {
			} 
		}
		// A second strip removes separators that only appeared after decoding.
		int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (separator >= 0) {
			name = name.substring(separator + 1);
		}
		return name;
	}
	

	/**
	 * Returns SUCCESS (1) or -1. An unknown content length gives "-1", which fails the digits
	 * check. For example, 5,242,880 bytes becomes 5120 KB, which passes when at least 5120 KB is
	 * free.
	 */
	public static int checkParameter(HttpServletRequest request ,UploadParam  param , String dafultSavePath ) {
		int op = -1;
 
		param.taskId = request.getParameter("taskid");
		if (TextUtils.isEmpty(param.taskId)) {
			return op;
		}

		param.filePathDir = dafultSavePath;

		param.fileSize = String.valueOf(request.getContentLength());
		if (!TextUtils.isEmpty(param.fileSize)) {
			boolean isNum = param.fileSize.matches("[0-9]+");
			if (!isNum) {
				return op;
			}
			// Integer division rounds down, so a body under 1024 bytes counts as 0 KB.
			long filesize =  Long.valueOf(param.fileSize) / 1024 ;
			int sdcrad = readSDCard();
			op = enoughSpace(( int)filesize, sdcrad ,param );
			if (op != SUCCESS){
				return op;
			}
		}
		op = SUCCESS;

		return op;
	}
	/**
	 * Compares canonical paths, which resolve ".." and symlinks. Appending the separator keeps a
	 * sibling such as "/sdcard2" from matching the root "/sdcard".
	 */
	public static boolean isInExternalStorage(File dir) throws IOException {
		String root = Environment.getExternalStorageDirectory().getCanonicalPath();
		String path = dir.getCanonicalPath();
		return path.equals(root) || path.startsWith(root + File.separator);
	}

	/**
	 * Returns free space in KB, or -1 when external storage is not mounted.
	 */
	private static int readSDCard() {
		String state = Environment.getExternalStorageState();
		int free = -1;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long bytesAvailable = sf.getAvailableBlocks();
			Log.d("PCFileToPhone", "availCount:" + bytesAvailable + ",free:" + (bytesAvailable * blockSize / 1024) + "KB");
			free = ( int ) (bytesAvailable * blockSize / 1024);
		} else {
			free = -1;
		}
		return free;
	}

	/**
	 * Returns SUCCESS only when storage is mounted, the size is between 0 and 2,097,151 KB
	 * inclusive, and the size fits in the free space; otherwise it returns -1.
	 */
	private static int enoughSpace( int filesize , int free ,UploadParam param) { //KB
		int op = -1;
		Log.d(TAG,"free:" + free + " total:" +filesize);
		if(free != -1){
			if(filesize >= 0 && filesize < ( MAX_UPLOAD_SIZE ) * 2){
				if(filesize <= free){
					op = SUCCESS;
				}
					
			} else{
				Log.d(TAG,"upload file size is " + filesize + ", it large than 2G");
			}	
		}
		
		return op;
	}
}
