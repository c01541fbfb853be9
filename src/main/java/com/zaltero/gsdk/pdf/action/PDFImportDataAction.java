/*
 * Import-data action whose only property is an attachment held natively. getAttachment reads the
 * attachment handle and wraps it through the inherited createAttachment, while setAttachment hands
 * the PDFAttachment object itself to native code.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * Import-data action in pdf document
 * 
 */
public class PDFImportDataAction extends PDFAction {
	protected native int Na_getAttachmentHandle(long actionHandle,
			Long attachHandle);

	protected native int Na_setAttachmentHandle(long actionHandle,
			PDFAttachment attachment);

	/**
	 * Constructor
	 * */
	protected PDFImportDataAction(long actionHandle) {
		super(actionHandle);
		this.actionType = ACTION_IMPORTDATA;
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

		// A zero handle means no attachment and yields null; a reflection failure while wrapping
		// is printed and also yields null.
		if (attachHandle != 0) {
			try {
				attachment = createAttachment(attachHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return attachment;
	}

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
}
