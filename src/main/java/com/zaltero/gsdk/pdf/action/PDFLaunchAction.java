/*
 * Launch action holding a file name, default path, operation, parameter string, new-window flag
 * and an attachment, each read and written through its own native call on the inherited handle.
 * String getters report errors through an Integer holder and turn a null result into an empty
 * string. The flag and attachment getters use a status return plus a holder object. Every accessor
 * first throws 9999 when the handle is 0, as it is after release.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * Launch action in pdf document
 *
 */
public class PDFLaunchAction extends PDFAction {

	/**
	 * Getters of this form return the value and put a status into errCode; the matching setters
	 * return the status directly.
	 */
	protected native String Na_getFileName(long actionHandle, Integer errCode);

	protected native int Na_setFileName(long actionHandle, String fileName);

	protected native String Na_getDefaultPath(long actionHandle, Integer errCode);

	protected native int Na_setDefaultPath(long actionHandle, String path);

	protected native String Na_getOperation(long actionHandle, Integer errCode);

	protected native int Na_setOperation(long actionHandle, String operation);

	protected native String Na_getParameters(long actionHandle, Integer errCode);

	protected native int Na_setParameters(long actionHandle, String parameters);

	protected native int Na_isNewWindow(long actionHandle, Boolean newWindow);

	protected native int Na_setNewWindow(long actionHandle, boolean newWindow);

	/**
	 * Stores the attachment's native handle into the Long passed in, where 0 means there is none.
	 */
	protected native int Na_getAttachmentHandle(long actionHandle,
			Long attachHandle);

	protected native int Na_setAttachmentHandle(long actionHandle,
			PDFAttachment attachment);

	/**
	 * Constructor
	 * */
	protected PDFLaunchAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_LAUNCH;
	}

	public String getDefaultPath() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String path = Na_getDefaultPath(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		// A null path from native code reaches the caller as "", the same as an empty one.
		return (path == null) ? "" : path;
	}

	public String getFileName() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String fileName = Na_getFileName(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		return (fileName == null) ? "" : fileName;
	}

	public String getOperation() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String operation = Na_getOperation(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		return (operation == null) ? "" : operation;
	}

	public String getParameters() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String parameters = Na_getParameters(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		return (parameters == null) ? "" : parameters;
	}

	public boolean isNewWindow() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// Starts false; the native call is expected to store the flag into this object.
		Boolean newWindow = new java.lang.Boolean(false);
		int ret = Na_isNewWindow(dataHandle, newWindow);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return newWindow.booleanValue();
	}

	public PDFAttachment getAttachment() throws PDFException {

		PDFAttachment attachment = null;

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Long attachHandle = new java.lang.Long(0);
		int ret = Na_getAttachmentHandle(dataHandle, attachHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		// Only a nonzero handle is wrapped. A reflection failure is printed and the method still
		// returns null, as it does when there is no attachment.
		if (attachHandle != 0) {
			try {
				attachment = createAttachment(attachHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return attachment;
	}

	/**
	 * Unlike the string setters, this rejects a null argument with -9.
	 */
	public void setAttachment(PDFAttachment attachment) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		if (attachment == null) {
			throw new PDFException(-9);
		}

		int ret = Na_setAttachmentHandle(dataHandle, attachment);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * No null check; path goes to native code as given, which is how createLaunchAction forwards
	 * an optional default path.
	 */
	public void setDefaultPath(String path) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setDefaultPath(dataHandle, path);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * fileName is not checked here; createLaunchAction rejects null before calling this.
	 */
	public void setFileName(String fileName) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setFileName(dataHandle, fileName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	public void setNewWindow(boolean newWindow) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setNewWindow(dataHandle, newWindow);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * operation is forwarded unchecked, like the default path.
	 */
	public void setOperation(String operation) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setOperation(dataHandle, operation);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Applied by createLaunchAction after setOperation; a nonzero status here leaves the earlier
	 * properties already written to the native action.
	 */
	public void setParameters(String parameters) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setParameters(dataHandle, parameters);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
}
