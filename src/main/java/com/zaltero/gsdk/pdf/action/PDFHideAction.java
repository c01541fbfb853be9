/*
 * Hide action with two native properties, the list of field names and the hide flag. Every
 * accessor throws 9999 on a released action (handle 0), and every nonzero native status becomes a
 * PDFException.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Hide action in pdf document
 *
 */
public class PDFHideAction extends PDFAction {

	protected native int Na_isHide(long actionHandle, Boolean hide);

	protected native int Na_setHide(long actionHandle, boolean hide);

	/**
	 * Returns the field names directly and reports failure through the Integer passed in, which
	 * the caller checks afterwards.
	 */
	protected native String[] Na_getFields(long actionHandle, Integer errCode);

	protected native int Na_setFields(long actionHandle, String[] fields,
			int cnt);

	/**
	 * Constructor
	 * */
	protected PDFHideAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_HIDE;
	}

	public String[] getFields() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// Starts at 0, so a call that leaves the holder untouched counts as success.
		Integer errCode = new java.lang.Integer(0);
		String[] fields = Na_getFields(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		return fields;
	}

	public boolean isHide() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// Defaults to false; the result is whatever the native call stores into this object.
		Boolean hide = new java.lang.Boolean(false);
		int ret = Na_isHide(dataHandle, hide);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return hide.booleanValue();
	}

	public void setFields(String[] fields) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		if (fields == null) {
			throw new PDFException(-9);
		}

		// The array length is passed separately, so an empty array sends a count of 0.
		int count = fields.length;
		int ret = Na_setFields(dataHandle, fields, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	public void setHide(boolean hide) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setHide(dataHandle, hide);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
}
