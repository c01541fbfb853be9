/*
 * Goto action that reads and writes a PDFDestination through native calls on the inherited handle.
 * Both accessors first refuse a released action (handle 0) with 9999.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Goto action in pdf document
 * 
 */
public class PDFGotoAction extends PDFAction {

	/**
	 * Constructor
	 * */
	protected PDFGotoAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_GOTO;
	}

	protected native int Na_getDestination(long actionHandle,
			PDFDestination destination);

	protected native int Na_setDestination(long actionHandle,
			PDFDestination destination);

	public PDFDestination getDestination() throws PDFException {

		PDFDestination destination = null;

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// An empty destination is created here and filled in by Na_getDestination; if the call
		// fails it is discarded and an exception is thrown instead.
		destination = new PDFDestination();
		int ret = Na_getDestination(dataHandle, destination);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return destination;
	}

	public void setDestination(PDFDestination destination) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		if (destination == null) {
			throw new PDFException(-9);
		}

		int ret = Na_setDestination(dataHandle, destination);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
}
