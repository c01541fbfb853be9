/*
 * Progress listener for a commons-fileupload parse: it writes bytes read and speed into an
 * UploadParam and stops the upload on request. Once at least 500 ms have passed since the last
 * report, it reads the ServletContext attribute "stop_"+id. A value of 1 marks the upload
 * cancelled, and the next update throws to end parsing.
 */
package org.mortbay.fileop;

import android.util.Log;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadListener implements ProgressListener {
	
	private static final String TAG = "UploadListener";
	private String id;
	private ServletContext context;
	private ServletFileUpload upload;
	private UploadParam param;
	public static int UPLOAD_ABORT = 1001;
	public static int UPLOAD_CANCEL = 1002;
	
	
	private long startTime   = 0;
	/**
	 * Bytes read at the previous report, used as the base for the next speed figure.
	 */
	private long megaBytes = 0;
	private boolean stop = false;
	public UploadListener(String id, ServletContext context,ServletFileUpload upload, UploadParam param) {
		this.id = id;
		this.context = context;
		this.upload = upload;
		this.param = param;
		this.startTime = System.currentTimeMillis();
	}
	
	@Override
	public void update(long pBytesRead, long pContentLength, int pItems) {
		if(stop){
			// ServletFileUpload has no closeStream(): throwing from the listener ends parseRequest
			throw new IllegalStateException("upload " + id + " stopped");
		}
		
		long now= System.currentTimeMillis();
		long intervalTime = now - startTime;
		int delay = 500;
		if (intervalTime >= delay) {
			// The attribute is cast to Integer; a missing attribute counts as 0, meaning carry on.
			Integer nStop = (Integer)context.getAttribute("stop_"+id);
			if(nStop==null){
				nStop = 0;
			}
			if(nStop == 1){
				stop = true;
				param.sError = UPLOAD_CANCEL;
			}else{
				Log.d(TAG, "intervalTime = " + intervalTime +" startTime = " +startTime+" currentTime = " + now);
				// Speed in KB/s over the last interval; for example, 1,048,576 new bytes in 1,000
				// ms gives 1024.
				int speed = (int)((pBytesRead-megaBytes) / 1024.0 / (intervalTime / 1000.0) );
				startTime = now;
				megaBytes = pBytesRead;
				
				param.sCompletedSize = pBytesRead;
				param.speed = speed + "KB/s";
				Log.d(TAG, "Set Attribute completedSize_"+id+":"+pBytesRead+"  Speed:"+speed + "kb/s  pItems:"+pItems);
			}
		}		    	
	}
}
