package com.zaltero.gsdk;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * @ingroup library
 * @brief Entry point for initializing, unlocking and releasing the PDF library.
 */
public class PDFLibrary
{
	/** Object type for a document passed to triggerRecover. */
	public static final int OBJECTTYPE_DOCUMENT = 1;
	/** Object type for a page passed to triggerRecover. */
	public static final int OBJECTTYPE_PAGE = 3;
	/**
	 * Besides OBJECTTYPE_DOCUMENT and OBJECTTYPE_PAGE, triggerRecover rejects every other type,
	 * including this one, with ERRCODE_PARAM.
	 */
	public static final int OBJECTTYPE_PSI = 9;
	
	public static final int LICENSETYPE_AUTHORIZED = 0;
	public static final int LICENSETYPE_EVALUATION = 1;
	public static final int LICENSETYPE_EXPIRED = 2;
	/**
	 * Shares its value, -10, with the invalid-license error code.
	 */
	public static final int LICENSETYPE_INVALID = PDFException.ERRCODE_INVALIDLICENSE;
	
	native protected int Na_addFontFile(String filePath);
	/**
	 * @brief Add the font file used in PDF rendering.
	 * @param filePath: [in] The absolute file path of the font.
	 */
	public void addFontFile(String filePath) throws PDFException
	{
		int errCode = Na_addFontFile(filePath);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
	}
	/**
	 * @brief destory the PDF library.
	 */
	public void destory()
	{
		Na_finalizeLibrary();
	}
	/**
	 * @brief get the PDF library license type.
	 * @return The license type.
	 */
	public int getLicenseType() throws PDFException
	{
		// The native call fills in the Integer that is passed to it; the returned value is then
		// unboxed.
		Integer type = new Integer(0);
		int errCode = Na_getLicenseType(type);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return type;
	}
	/**
	 * @brief Set the App handler.
	 * @param app: [in] The app handler, must not be null.
	 */
	public static void setAppHandler(IApp app) throws PDFException
	{
		if(app == null)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int errCode = Na_setAppHandler(app);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		
		return;
	}
	/**
	 * @brief initialize the library.
	 * @param version: [in] The version value passed to the library.
	 * @param isUnicode: [in] Whether to use unicode.
	 */
	public void initialize(int version, boolean isUnicode) throws PDFException
	{
		int errCode = Na_initializeLibrary(version, isUnicode);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
	}
	/**
	 * @brief Out Of Memory Recover function.
	 * @param doc: [in] The PDF document.
	 */
	public static void oomRecover(PDFDocument doc) throws PDFException
	{
		if(doc == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int erroCode = Na_oomRecover(doc);
		if(erroCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(erroCode);
		}
	}
	/**
	 * @brief Trigger recovery for a document or page object.
	 * @param object: [in] A document or page object, must not be null.
	 * @param objType: [in] OBJECTTYPE_DOCUMENT or OBJECTTYPE_PAGE.
	 */
	public static void triggerRecover(Object object, int objType) throws PDFException
	{
		// A non-null object with a type other than document or page is rejected here. A null
		// object is rejected in the next check whatever its type.
		if((null != object) && ((OBJECTTYPE_DOCUMENT != objType) && (OBJECTTYPE_PAGE != objType)))
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		if(null == object)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		
		int erroCode = Na_triggerRecover(object, objType);
		if(erroCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(erroCode);
		}
		return;
	}
	/**
	 * @brief Unlock the library.
	 * @param serial : [in] The serial string.
	 * @param key : [in] The key string.
	 */
	public void unlock(String serial, String key) throws PDFException
	{
		int errCode = Na_unlockLibrary(serial, key);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return;
	}
	
	protected native static int Na_setAppHandler(IApp app);
	
	protected native int Na_initializeLibrary(int version, boolean isUnicode);
	
	protected native int Na_unlockLibrary(String serial, String key);
	
	protected native static int Na_triggerRecover(Object object,int type);
	
	protected native static int Na_oomRecover(PDFDocument doc);

	protected native void Na_finalizeLibrary();
	
	protected native int Na_getLicenseType(Integer type);
	
	/**
	 * Declared but not called from this class.
	 */
	protected native int Na_unlockLibraryWithFile(String key, String path);
}
