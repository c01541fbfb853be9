/*
 * JavaScript action that gets and sets its script text through native calls; a released action
 * (handle 0) fails with 9999.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * JavaScript action in pdf document
 * 
 */
public class PDFJavascriptAction extends PDFAction {

	protected native String Na_getJavascript(long actionHandle, Integer errCode);

	protected native int Na_setJavascript(long actionHandle, String script);

	/**
	 * Constructor
	 * */
	protected PDFJavascriptAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_JAVASCRIPT;
	}

	public String getJavascript() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String script = Na_getJavascript(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		// A null script from native code is returned as an empty string, so callers never receive
		// null.
		return (script == null) ? "" : script;
	}

	public void setJavascript(String script) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setJavascript(dataHandle, script);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
}
