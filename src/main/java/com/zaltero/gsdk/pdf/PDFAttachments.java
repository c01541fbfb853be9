/*
 * Wraps a native attachments handle and forwards counting, lookup, insertion and removal to native
 * methods that return an int status, where zero means success. Every public method first rejects a
 * zero handle with PDFException(9999) and rethrows any nonzero native status as a PDFException
 * carrying that code. release frees the native side and zeroes the handle, so it must come last;
 * any later call, including a second release, throws 9999. getAttachment turns the handle it gets
 * back into a PDFAttachment through createAttachment.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PDFAttachments {
	private long				mAttachmentsHandle = 0;
	private PDFDocument	document = null;
		
	PDFAttachments(long attachmentsHandle)
	{
		mAttachmentsHandle = attachmentsHandle;
	}
	
	/**
	 * Builds the wrapper through its declared long constructor by reflection, with accessibility
	 * switched on only around the newInstance call.
	 */
	private PDFAttachment createAttachment(long handle) throws IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException {
         Constructor con = PDFAttachment.class.getDeclaredConstructor(long.class);
         con.setAccessible(true);
         PDFAttachment attachment = (PDFAttachment)con.newInstance(handle);
         con.setAccessible(false);
         return attachment;
	}
	
	protected native int Na_countAttachment(long attachmentHandle, Integer count);
	protected native int Na_getAttachment(long attachmentHandle, int nIndex, Long attachmentHandle_ret);
	protected native int Na_insertAttachment(long attachmentHandle, int nIndex, PDFAttachment fileHandle);
	protected native int Na_release(long attachmentHandle);
	protected native int Na_removeAttachment(long attachmentHandle, PDFAttachment attachment, long fileHandle);
	
	public int countAttachment() throws PDFException
	{
		if (mAttachmentsHandle == 0 )
			throw new PDFException(9999);
		
		// The native call fills this wrapper object in place, and the method returns whatever
		// value it holds afterwards.
		Integer count = new Integer(0);
		int ret_code = Na_countAttachment(mAttachmentsHandle, count);
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return count;
	}
	
	public PDFAttachment getAttachment(int nIndex) throws PDFException
	{
		if (mAttachmentsHandle == 0 )
			throw new PDFException(9999);
		
		PDFAttachment ret_attachment = null;
		Long ret_attachmentHandle = new Long(0);
		int ret_code = Na_getAttachment(mAttachmentsHandle, nIndex, ret_attachmentHandle);
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		// Reflection failures are printed, not thrown, so the caller gets null here even though
		// the native lookup succeeded.
		try {
			ret_attachment = createAttachment(ret_attachmentHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret_attachment;
	}
	
	public void insertAttachment(int nIndex, PDFAttachment pdfAttachment) throws PDFException
	{
		if (mAttachmentsHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_insertAttachment(mAttachmentsHandle, nIndex, pdfAttachment);
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void release() throws PDFException
	{
		if (mAttachmentsHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_release(mAttachmentsHandle);
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		mAttachmentsHandle = 0;
	}
	
	public void removeAttachment(PDFAttachment attachment) throws PDFException
	{
		if (mAttachmentsHandle == 0 )
			throw new PDFException(9999);
		
		// A null attachment is refused with -9 before the native call, because the next line reads
		// its file handle.
		if ( attachment == null )
			throw new PDFException(-9);
		
		int ret_code = Na_removeAttachment(mAttachmentsHandle, attachment, attachment.mFileHandle);
				
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	protected void setDocument(PDFDocument doc) {
		document = doc;
	}
}
