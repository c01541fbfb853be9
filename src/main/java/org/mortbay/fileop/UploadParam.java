/*
 * Mutable progress and status record for one upload, updated by UploadListener.
 */
package org.mortbay.fileop;

public class UploadParam {
	public String taskId = "";
	public String fileSize = "";
	public String filePathDir = "";
	public String speed = "";
	public Long sCompletedSize = new Long(0);
	public Integer sError = -1;
	

}
