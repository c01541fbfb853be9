/*
 * Named action whose only property is its name, read and written through native calls; a released
 * action (handle 0) fails with 9999.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Named action in pdf document
 * 
 */
public class PDFNamedAction extends PDFAction {

	protected native String Na_getName(long actionHandle, Integer errCode);

	protected native int Na_setName(long actionHandle, String name);

	/**
	 * Constructor
	 * */
	protected PDFNamedAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_NAMED;
	}

	public String getName() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String name = Na_getName(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		// A null name from native code is returned as an empty string.
		return (name == null) ? "" : name;
	}

	public void setName(String name) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setName(dataHandle, name);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
}
