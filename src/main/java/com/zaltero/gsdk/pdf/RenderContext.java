package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;

/**
 * Object to save the render process configuration settings.
 * 
 * @remark This class packs all the important information for page rendering, such as options, flags, matrix and halftone limit. A <code>RenderContext</code> object can be created using static method <code>RenderContext::create</code> and it needs to be released by corresponding <code>RenderContext::release</code> method manually. 
 */
public class RenderContext {
	/** @brief Render the annotations within the page. */
	public static final int RENDERCONTEXTFLAG_ANNOT = 0x00000001;
	/** @brief Do not paint any non-text object. */
	public static final int RENDERCONTEXTFLAG_DROPOBJECTS = 0x00000002;
	/** @brief Do not render annotation widget elements. */
	public static final int RENDERCONTEXTFLAG_NOWIDGET = 0x00000004;
	/** @brief Do not transform annotation icons. Only valid if RENDERCONTEXTFLAG_ANNOT is set. */
	public static final int RENDERCONTEXTFLAG_NOTTRANSFORMICON = 0x00000008;
	/** @brief Do not render any signature. */
	public static final int RENDERCONTEXTFLAG_NOSIGNATURE = 0x00000020;
	/** @brief Use a limited image cache. */
	public static final int RENDERCONTEXTFLAG_LIMITEDIMAGECACHE = 0x00000010;
	/** @brief Blur render signatures. */
	public static final int RENDERCONTEXTFLAG_SIGNATUREGUASSBLUR = 0x00000040;
	/** @brief Transform signatures to grayscale. */
	public static final int RENDERCONTEXTFLAG_SIGNATUREGRAYSCALE = 0x00000080;
	/** @brief When rendering OCG, use it only when the OCG's design intent is for print. */
	public static final int RENDERCONTEXTFLAG_OCGPRINT = 0x00000100;
	/** @brief When rendering OCG, use it only when the OCG's design intent is for design. */
	public static final int RENDERCONTEXTFLAG_OCGDESIGN = 0x00000200;
	/** @brief When rendering OCG, use it only when the OCG's design intent is for export. */
	public static final int RENDERCONTEXTFLAG_OCGEXPORT = 0x00000400;

	/**
	 * Writes a new render context handle into renderContext. Static, because no instance exists
	 * yet.
	 */
	protected static native int Na_create(Long renderContext);

	/**
	 * Frees the native context. The caller clears its handle only when this returns 0.
	 */
	protected native int Na_release(long renderContext);

	/**
	 * optionType is passed separately from renderOption.getType() and is not checked against it.
	 */
	protected native int Na_setOption(long renderContext, int optionType,
			RenderOption renderOption);

	/**
	 * Passes the Matrix to native code for the page transform.
	 */
	protected native int Na_setMatrix(long renderContext,
			Matrix scaleOrRotateMatrix);

	/**
	 * flags combines the RENDERCONTEXTFLAG_* bits, for example RENDERCONTEXTFLAG_ANNOT |
	 * RENDERCONTEXTFLAG_NOTTRANSFORMICON = 0x9. The icon flag has an effect only when the
	 * annotation flag is set.
	 */
	protected native int Na_setFlags(long renderContext, int flags);

	protected native int Na_setHalftoneLimit(long renderContext, int nLimit);

	/**
	 * Constructor for <code>RenderContext</code> class. Use <code>RenderContext::create</code> to create an instance of <code>RenderContext</code>. 
	 * 
	 * @param renderContext A <code>RenderContext</code> handle.
	 */
	protected RenderContext(long renderContext) {
		// Stores the handle as given. A zero handle makes the instance methods throw 9999.
		mRContextHandle = renderContext;
	}

	/**
	 * Create a <code>RenderContext</code> object. 
	 * 
	 * @return The result render context if function is successfully run.
	 * @throws PDFException
	 * <ul>
	 *	<li>Exception for failed to create the render context.</li>
	 * </ul>
	 */
	public static RenderContext create() throws PDFException {
		// Receives the native handle. Failure is reported through the return code, not through a
		// zero handle.
		Long refReference = new Long(0);
		int ret = Na_create(refReference);
		if (ret != 0)
			throw new PDFException(ret);
		// The caller owns the new context and must call release.
		return new RenderContext(refReference);
	}

	/** @brief Get the handle of <code>RenderContext</code> class. */
	public long getHandle() {
		// Returns 0 after release.
		return mRContextHandle;
	}

	/**
	 * Release render context resources.
	 * 
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for releasing render context failed.</li>
	 * </ul>
	 */
	public void release() throws PDFException {
		// Guards against a double release and against using a context that was never created.
		if (mRContextHandle == 0)
			throw new PDFException(9999);
		int ret = Na_release(mRContextHandle);
		if (ret != 0)
			throw new PDFException(ret);
		// Cleared only after the native release succeeds, so a failed release can be retried.
		mRContextHandle = 0;
	}

	/**
	 * Set the render context flags.
	 * 
	 * @param flags The flag value.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for setting flags failed.</li>
	 * </ul>
	 * @see #setMatrix   Transform object matrixes by scaling or rotating. 
	 */
	public void setFlags(int flags) throws PDFException {
		// Each setter passes its value to native code unchecked. The native side reports invalid
		// values through the return code.
		if (mRContextHandle == 0)
			throw new PDFException(9999);
		int ret = Na_setFlags(mRContextHandle, flags);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Set halftone.
	 * 
	 * @param nLimit Halftone limit.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for set halftone failed.</li>
	 * </ul>
	 */
	public void setHalftoneLimit(int nLimit) throws PDFException {
		if (mRContextHandle == 0)
			throw new PDFException(9999);
		int ret = Na_setHalftoneLimit(mRContextHandle, nLimit);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Transform object matrixes by scaling or rotating.
	 * 
	 * @param scaleOrRotateMatrix The parameter scaling or rotating matrix: zoom, rotate or offset to transform object matrixes.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for setting the matrix failed.</li>
	 * </ul>
	 */
	public void setMatrix(Matrix scaleOrRotateMatrix) throws PDFException {
		if (mRContextHandle == 0)
			throw new PDFException(9999);
		// The matrix is passed unchecked. A null matrix is reported only through the native error
		// code.
		int ret = Na_setMatrix(mRContextHandle, scaleOrRotateMatrix);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Set a render option.
	 * 
	 * @param optionType Type of the render option: 
	 * <ul>
	 * <li>RENDER_COLOR 1 The render color.</li>
	 * </ul>
	 * @param renderOption The render option object.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for setting the option failed.</li>
	 * </ul>
	 * @see #setMatrix   Transform object matrixes by scaling or rotating.
	 */
	public void setOption(int optionType, RenderOption renderOption)
			throws PDFException {
		if (mRContextHandle == 0)
			throw new PDFException(9999);
		// optionType and renderOption are passed unchecked, for example RENDER_COLOR with a
		// RenderColorOption.
		int ret = Na_setOption(mRContextHandle, optionType, renderOption);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * No initializer, so the field is 0 until the constructor assigns the handle.
	 */
	private long mRContextHandle;
}
