/*
 * Remote goto action pointing into another file, either by an explicit PDFDestination or by a
 * destination name, plus the target file name. Each property has a native getter and setter on the
 * inherited handle. String getters return "" for null, and every accessor throws 9999 once the
 * handle is 0.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Remote goto action in pdf document
 * 
 */
public class PDFRemoteGotoAction extends PDFAction {

	protected native int Na_getDestination(long actionHandle,
			PDFDestination destination);

	protected native int Na_setDestination(long actionHandle,
			PDFDestination destination);

	protected native String Na_getFileName(long actionHandle, Integer errCode);

	protected native int Na_setFileName(long actionHandle, String fileName);

	protected native String Na_getDestName(long actionHandle, Integer errCode);

	protected native int Na_setDestName(long actionHandle, String destName);

	/**
	 * Constructor
	 * */
	protected PDFRemoteGotoAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_REMOTEGOTO;
	}

	public String getDestName() throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		Integer errCode = new java.lang.Integer(0);
		String destName = Na_getDestName(dataHandle, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		return (destName == null) ? "" : destName;
	}

	public PDFDestination getDestination() throws PDFException {

		PDFDestination destination = null;

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// Created empty through the protected constructor, so its page index, zoom mode and params
		// stay 0, 0 and null unless Na_getDestination writes them.
		destination = new PDFDestination();
		int ret = Na_getDestination(dataHandle, destination);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return destination;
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

	/**
	 * destName goes to native code unchecked; createRemoteGotoAction rejects null before calling
	 * this.
	 */
	public void setDestName(String destName) throws PDFException {

		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setDestName(dataHandle, destName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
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

	/**
	 * Applied last by both createRemoteGotoAction overloads; fileName is not checked here.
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
}
