package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * Object to save the render process configuration settings on specified bitmap.
 * 
 * @remark This class packs the important information for bitmap rendering. A Renderer object can be created using static method <code>Renderer::create</code> and it needs to be released by corresponding <code>Renderer::release</code> method manually. 
 */
public class Renderer {

	/** @brief Use ClearType?. */
	public static final int RENDERERFLAG_LCDTEXT = 0x00000001;
	/** @brief BGR striped? */
	public static final int RENDERERFLAG_BGRSTRIPE = 0x00000002;
	/** @brief Enable or disable anti-aliasing. */
	public static final int RENDERERFLAG_USEANTIALIAS = 0x00000004;
	/** @brief Render in gray scale? */
	public static final int RENDERERFLAG_GRAYSCALE = 0x00000008;
	/** @brief Not use native text output? */
	public static final int RENDERERFLAG_NONATIVETEXT = 0x00000010;
	/** @brief Use text gamma adjustment? */
	public static final int RENDERERFLAG_TEXTGAMMA = 0x00000020;

	/**
	 * Writes a renderer handle bound to bitmap into renderer. Static, because no instance exists
	 * yet.
	 */
	protected static native int Na_createOnBitmap(Bitmap bitmap, Long renderer);

	/**
	 * Frees the native renderer. The caller clears its handle only when this returns 0.
	 */
	protected native int Na_release(long renderer);

	/**
	 * flags combines the RENDERERFLAG_* bits, for example USEANTIALIAS | GRAYSCALE = 0x4 | 0x8 =
	 * 0xC.
	 */
	protected native int Na_setFlags(long renderer, int flags);

	/**
	 * Limits drawing to clipRect. The rectangle is passed unchecked.
	 */
	protected native int Na_setClipRect(long renderer, Rect clipRect);

	protected native int Na_setDitherBits(long renderer, int nDitherbits);

	/**
	 * Draws pDstBitmap at pDstLeftPoint, using the region given by pSrcRect.
	 */
	protected native int Na_drawBitmap(long renderer, Point pDstLeftPoint,
			Bitmap pDstBitmap, Rect pSrcRect);

	/**
	 * Global setting that applies to text rendering for all renderers, not just one instance.
	 */
	protected static native int Na_setGamma(float fGamma);

	/**
	 * Constructor for <code>Renderer</code> class. Use <code>Renderer.create</code> to create an instance of <code>Renderer</code>. 
	 * 
	 * @param renderer A renderer handle.
	 */
	protected Renderer(long renderer) {
		// Stores the handle as given. A zero handle makes the instance methods throw 9999.
		mRendererHandle = renderer;
	}

	/**
	 * Create a renderer on a bitmap.
	 * 
	 * @param bitmap The bitmap object.
	 * @return A <code>Renderer</code> class object.
	 * @throws PDFException
	 * <ul>
	 *	<li>-9 if bitmap is null. Other exception for failed to create Renderer object.</li>
	 * </ul>
	 * @see #release  Release the memory resources of this class.
	 * 
	 */
	public static Renderer create(Bitmap bitmap) throws PDFException {
		// Rejects a null bitmap with -9, the same code PDFTextPage.create uses for a null page.
		if (bitmap == null)
			throw new PDFException(-9);
		// Receives the native handle. It stays 0 unless the native call writes into it.
		Long refCenrer = new Long(0);
		int ret = Na_createOnBitmap(bitmap, refCenrer);
		if (ret != 0)
			throw new PDFException(ret);
		// The renderer is bound to this bitmap. The caller owns the renderer and must release it.
		return new Renderer(refCenrer);
	}

	/**
	 * Returns 0 after release.
	 */
	public long getHandle() {
		return mRendererHandle;
	}

	/**
	 * Release the renderer.
	 * 
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for releasing failed.</li>
	 * </ul>
	 */
	public void release() throws PDFException {
		// Guards against a double release and against using a renderer that was never created.
		if (mRendererHandle == 0)
			throw new PDFException(9999);
		int ret = Na_release(mRendererHandle);
		if (ret != 0)
			throw new PDFException(ret);
		// Cleared only after the native release succeeds, so a failed release can be retried.
		mRendererHandle = 0;
	}

	/**
	 * Set renderer's bitmap flag.
	 * 
	 * @param flags Value of render's flag of renderer object. This value can be one of the following or one of their numerical sum: 
	 * <ul>
	 * <li>RENDERERFLAG_LCDTEXT 0x00000001 Use ClearType.</li>
	 * <li>RENDERERFLAG_BGRSTRIPE 0x00000002 Use BGR stripe mode.</li>
	 * <li>RENDERERFLAG_USEANTIALIAS 0x00000004 Enable anti-aliasing.</li>
	 * <li>RENDERERFLAG_GRAYSCALE 0x00000008 Use gray scale.</li>
	 * </ul>
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for set flag of bitmap related to renderer failed.</li>
	 * </ul>
	 * @see #create  Create a <code>Renderer</code> object on a bitmap.
	 */
	public void setFlags(int flags) throws PDFException {
		// Later flag sets are passed to native code the same way, unchecked.
		if (mRendererHandle == 0)
			throw new PDFException(9999);
		int ret = Na_setFlags(mRendererHandle, flags);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Set the clip rectangle for rendering.
	 * 
	 * @param clipRect Clip rectangle.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for setting clip rectangle in renderer failed.</li>
	 * </ul>
	 * @see #create  Create a <code>Renderer</code> object on a bitmap.
	 */
	public void setClipRect(Rect clipRect) throws PDFException {
		if (mRendererHandle == 0)
			throw new PDFException(9999);
		int ret = Na_setClipRect(mRendererHandle, clipRect);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Set the bits of dither for rendering.
	 * 
	 * @param nDitherbits Dither bits.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for setting the bits of dither for rendering failed.</li>
	 * </ul>
	 * @see #create  Create a <code>Renderer</code> object on a bitmap.
	 */
	public void setDitherBits(int nDitherbits) throws PDFException {
		if (mRendererHandle == 0)
			throw new PDFException(9999);
		int ret = Na_setDitherBits(mRendererHandle, nDitherbits);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Transfer a bitmap from a source to a destination.
	 * 
	 * @param pDstLeftPoint Left-Top point of bitmap on screen window.
	 * @param pDstBitmap The bitmap that contains the image to be drawn.
	 * @param pSrcRect The offsets point of bitmap source rectangle to be drawn.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for transferring a bitmap from a source to a destination failed.</li>
	 * </ul>
	 * @see #create  Create a <code>Renderer</code> object on a bitmap.
	 */
	public void drawBitmap(Point pDstLeftPoint, Bitmap pDstBitmap, Rect pSrcRect)
			throws PDFException {
		if (mRendererHandle == 0)
			throw new PDFException(9999);
		// The point, bitmap and rectangle are passed without null checks. Failures are reported
		// only through the native return code.
		int ret = Na_drawBitmap(mRendererHandle, pDstLeftPoint, pDstBitmap,
				pSrcRect);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Set a global gamma value for text rendering.
	 * 
	 * @param fGamma The global gamma value.
	 * @throws PDFException
	 * <ul>
	 *	<li>Exception for setting a global gamma value for text rendering failed.</li>
	 * </ul>
	 */
	public static void setGamma(float fGamma) throws PDFException {
		// Needs no renderer instance, so there is no 9999 guard. Only the native return code can
		// signal failure.
		int errorCode = Na_setGamma(fGamma);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * 0 means "no native renderer". It is set by the constructor and cleared by release.
	 */
	private long mRendererHandle = 0;
}
