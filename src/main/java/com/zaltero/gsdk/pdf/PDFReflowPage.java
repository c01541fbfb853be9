/*
 * Builds a reflowed view of a PDFPage and exposes its sizing, line spacing, parsing, rendering,
 * matrix and focus lookups through native calls. An instance comes from the static create, which
 * passes the page's handle to native code and wraps the handle that comes back. Every other method
 * throws PDFException(9999) once the handle is 0, which is the state that release leaves behind.
 * The natives here take the reflow handle explicitly as their first argument.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.Point;

import com.zaltero.gsdk.PDFException;

public class PDFReflowPage {

	/**
	 * Flag values for startParse; the image flag sets the lowest bit.
	 */
	public static final int REFLOWFLAG_NORMAL				= 0x00000000;	

	public static final int REFLOWFLAG_IMAGE				= 0x00000001;	
	
	/**
	 * Nonzero from create until release succeeds.
	 */
	private long mReflowPageHandle = 0;
	
	protected PDFReflowPage(long handle){
		mReflowPageHandle = handle;
	}
	public static PDFReflowPage create(PDFPage page) throws PDFException{
		// A null page is rejected with -9 before its handle is read.
		if(page == null){
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int errorCode = Na_create(page.getHandle(), handle);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		// Wraps the handle that the holder carries after a zero code.
		return new PDFReflowPage(handle);
	}
	
	public long getHandle(){
		return mReflowPageHandle;
	}
	
	public String getFocusData(Matrix matrix, Point point) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		
		Integer errorCode = new Integer(0);
		// The focus data string is the return value for the point under the matrix, while the
		// error code comes back through the boxed Integer.
		String data = Na_getFocusData(mReflowPageHandle, matrix, point, errorCode);
		if(errorCode.intValue() != 0){
			throw new PDFException(errorCode);
		}
		
		return data;
	}
	
	public PDFPageSize getContentSize() throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		PDFPageSize sizeSize = new PDFPageSize();
		int errorCode = Na_getContentSize(mReflowPageHandle, sizeSize);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		return sizeSize;
	}
	
	public Point getFocusPos(Matrix matrix, String data) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		
		Point point = new Point();
		// Works in the opposite direction to getFocusData: a data string and a matrix yield the
		// point filled into the fresh Point.
		int errorCode = Na_getFocusPosition(mReflowPageHandle, matrix, data, point);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return point;
	}
	
	public Matrix getMatrix(int left, int top, int width, int height, int rotatio) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		
		Matrix matrix = new Matrix();
		// The device rectangle is given as left, top, width and height together with the rotation
		// code.
		int errorCode = Na_getMatrix(mReflowPageHandle, left, top, width, height, rotatio, matrix);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		return matrix;
	}
	
	public void release() throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		
		int errorCode = Na_release(mReflowPageHandle);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		// The handle is zeroed only after native release succeeds, so a failed release can be
		// retried, while a second call after success throws 9999.
		mReflowPageHandle = 0;
	}
	
	public void setLineSpace(float space) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		int errorCode = Na_setLineSpace(mReflowPageHandle, space);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}
	
	public void setSize(float width, float height) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		int errorCode = Na_setSize(mReflowPageHandle, width, height);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}
	
	public Progress startParse(int flag) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		
		Long handle = new Long(0);
		int errorCode = Na_startParse(mReflowPageHandle, flag, handle);
		// Every nonzero code throws here, so the returned Progress always wraps the handle taken
		// from the holder.
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		return new Progress(handle);
	}
	
	public Progress startRender(RenderContext context, Renderer renderer) throws PDFException{
		if(mReflowPageHandle == 0){
			throw new PDFException(9999);
		}
		
		// Both handles are read before the native call, so a null context or renderer is rejected
		// with -9.
		if(context == null || renderer == null){
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int errorCode = Na_rendeStartReflowPage(mReflowPageHandle, context.getHandle(), renderer.getHandle(), handle);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		
		return new Progress(handle);
	}
	
	protected static native int Na_create(long pageHandle, Long handle);
	
	protected native int Na_getContentSize(long reflowPageHandle, PDFPageSize pageSize);
	
	protected native String Na_getFocusData(long reflowPageHandle, Matrix matrix, Point point, @SuppressWarnings("deprecation") Integer errorCode);
	
	protected native int Na_getFocusPosition(long reflowPageHandle, Matrix matrix, String data,
			Point point);
	
	protected native int Na_getMatrix(long reflowPageHandle, int left, int top, int width, int height, int rotation, Matrix matrix);
	
	protected native int Na_release(long reflowPageHandle);
	
	protected native int Na_rendeStartReflowPage(long reflowPageHandle, long context, long renderer, Long handle);
	
	protected native int Na_setLineSpace(long reflowPageHandle, float space);
	
	protected native int Na_setSize(long reflowPageHandle, float width, float height);
	
	protected native int Na_startParse(long reflowPageHandle, int flag, Long handle);
	
}
