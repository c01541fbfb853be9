/*
 * Wraps a native text-link handle and answers how many links it holds, the link string at an
 * index, and a PDFTextSelection for that index, all through native calls. Once release succeeds
 * the handle is 0, and every method then throws PDFException(9999).
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class PDFTextLink {
	
	private long mTextLinkHandle = 0;
	
	protected PDFTextLink(long handle){
		mTextLinkHandle = handle;
	}
	
	public int countLinks() throws PDFException{
		if(mTextLinkHandle == 0){
			throw new PDFException(9999);
		}
		
		// The count holder starts at -1 and is unboxed on return after a zero code.
		Integer count = new Integer(-1);
		int errorCode = Na_countLinks(mTextLinkHandle, count);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		return count;
	}
	
	public String getLink(int index) throws PDFException{
		if(mTextLinkHandle == 0){
			throw new PDFException(9999);
		}
		
		Integer errorCode = new Integer(0);
		// The link text is the return value, while the error code arrives through the boxed
		// Integer.
		String strData = Na_getLink(mTextLinkHandle, index, errorCode);
		if(errorCode.intValue() != 0){
			throw new PDFException(errorCode);
		}
		
		return strData;
	}
	
	public PDFTextSelection getSelection(int index) throws PDFException{
		if(mTextLinkHandle == 0){
			throw new PDFException(9999);
		}
		
		Long handle = new Long(0);
		int errorCode = Na_getSelection(mTextLinkHandle, index, handle);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		// The new PDFTextSelection wraps the handle carried by the holder after a zero code.
		return new PDFTextSelection(handle);
	}
	
	public void release() throws PDFException{
		if(mTextLinkHandle == 0){
			throw new PDFException(9999);
		}
		
		int errorCode = Na_releaseTextLink(mTextLinkHandle);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		// Zeroed only after native release succeeds, so a failed release leaves the handle usable.
		mTextLinkHandle = 0;
	}
	
	protected native int Na_countLinks(long linkHandle, Integer count);

	protected native String Na_getLink(long linkHandle, int index,
			@SuppressWarnings("deprecation") Integer errorCode);
	
	protected native int Na_getSelection(long linkHandle, int index, Long handle);
	
	protected native int Na_releaseTextLink(long linkHandle);
}
