package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;

/**
 * Object to access text object in a page.
 * 
 * @remark An object of <code>PDFTextPage</code> is used to get content or character information from a page. 
 */
public class PDFTextPage {
	/** @brief Left direction. */
	public static final int FSPDF_TEXTDIRECTION_LEFT = -1;
	/** @brief Right direction. */
	public static final int FSPDF_TEXTDIRECTION_RIGHT = 1;
	/** @brief Up direction. */
	public static final int FSPDF_TEXTDIRECTION_UP = -2;
	/** @brief Down direction. */
	public static final int FSPDF_TEXTDIRECTION_DOWN = 2;

	/**
	 * Writes the new native text page handle into textPage. A nonzero return is an error code that
	 * the callers rethrow as PDFException.
	 */
	protected static native int Na_loadTextPage(long page, Long textPage);

	/**
	 * Frees the native text page. The caller clears its own handle only when this returns 0.
	 */
	protected native int Na_releaseTextPage(long textpage);

	protected native int Na_exportToFile(long textpage, String url);

	/**
	 * Writes the character count into nCount and returns an error code.
	 */
	protected native int Na_CountChars(long textpage, Integer nCount);
	
	/**
	 * Writes the hit character index into charIndex. The tolerance widens the hit area around (x,
	 * y).
	 */
	protected native int Na_getCharIndexAtPos(long textpage, float x, float y,
			float tolerance, Integer charIndex);

	/**
	 * Fills the fields of the passed CharInfo, including its protected fontHandle, which
	 * getCharInfo then turns into a Font.
	 */
	protected native int Na_getCharInfo(long textpage, int charIndex,
			CharInfo charInfo);

	/**
	 * Returns the text directly and reports failure through errorCode instead of through the
	 * return value.
	 */
	protected native String Na_getChars(long textpage, int start, int nCount,
			Integer errorCode);

	/**
	 * nDirection is one of the FSPDF_TEXTDIRECTION_* values. Left and right are -1 and 1, and up
	 * and down are -2 and 2.
	 */
	protected native int Na_getNextCharIndexByDirection(long textpage,
			int start, int nDirection, Integer charIndex);

	/**
	 * Writes a new selection handle into textsection. Each selection is released separately
	 * through PDFTextSelection.release.
	 */
	protected native int Na_selectByRange(long textpage, int nStartIndex,
			int nEndIndex, Long textsection);

	/**
	 * Writes a selection handle for the characters in rect into textsection.
	 */
	protected native int Na_selectByRectangle(long textpage, RectF rect,
			Long textsection);

	/**
	 * Writes a link collection handle into textlink, which extractLinks wraps in a PDFTextLink.
	 */
	protected native int Na_extractLinks(long textpage, Long textlink);
	
	/**
	 * The role of this class is to provide character information. 
	 */
	public static class CharInfo {
		/** @brief A font handle. */
		protected long fontHandle = 0;
		/** @brief An object is used to provide font information. */
		public Font font = null;
		/** @brief The <code>state</code> of the char object. */
		public int state = 0;
		/** @brief The font size of the char. */
		public float fontSize = 0;
		/** @brief The origin x of the char. */
		public float originX = 0;
		/** @brief The origin y of the char. */
		public float originY = 0;
		/** @brief An object represents the character's position: left, top, right, bottom (ltrb). */
		public RectF bbox = new RectF();
		/** @brief An object is used to compute the transformation from char coordinates to device coordinates. */
		public Matrix matrix = new Matrix();

		/** @brief CharInfo constructor. */
		public CharInfo() {

		}

		/**
		 * A zero handle leaves font as null, so callers of getCharInfo must allow for
		 * CharInfo.font being null.
		 */
		protected void setFont(long fonthandle) {
			// Only a nonzero handle is wrapped, so each call with a valid handle creates a new
			// Font object.
			if (fonthandle != 0)
				font = new Font(fonthandle);
		}
	}

	/**
	 * Constructor of <code>PDFTextPage</code> class. Use <code>PDFTextPage.create</code> to create an instance of <code>PDFTextPage</code> class. 
	 * 
	 * @param textPageHandle The text content handle.
	 */
	protected PDFTextPage(long textPageHandle) {
		// The handle is stored as given. A value of 0 makes every instance method throw 9999.
		mTextPageHandle = textPageHandle;
	}

	/**
	 * Static method to create an instance of <code>PDFTextPage</code> class.
	 * 
	 * @param page A page to be used to create <code>PDFTextPage</code> object. The page should be parsed.
	 * @return A text content PDFTextPage object.
	 * @throws PDFException
	 * <ul>
	 * <li>-9 if page is null.</li>
	 * <li>Other exception for getting text page failed.</li>
	 * </ul>
	 * @remark A <code>PDFTextPage</code> object needs to be released manually by calling <code>PDFTextPage::release</code> method.
	 */
	public static PDFTextPage create(PDFPage page) throws PDFException {
		// Rejects a null page before page.getHandle() would throw NullPointerException, and
		// reports it as error -9 instead.
		if (page == null)
			throw new PDFException(-9);
		// Receives the native handle. It stays 0 unless the native call writes into it.
		Long textPageHandle = new Long(0);
		// The page is expected to be parsed already. A failure comes back as a nonzero error code,
		// not as a zero handle.
		int errorCode = Na_loadTextPage(page.getHandle(), textPageHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// Auto-unboxes the Long into the long constructor argument.
		return new PDFTextPage(textPageHandle);
	}

	/**
	 * Returns 0 after release or before creation. PDFTextSearch passes this value straight to
	 * native code.
	 */
	public long getHandle() {
		return mTextPageHandle;
	}

	/**
	 * Release text information resources.
	 * 
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for releasing text page failed.</li>
	 * </ul>
	 * @see #create  Static method to create an instance of <code>PDFTextPage</code> class. 
	 */
	public void release() throws PDFException {
		// A zero handle means the page was never created or was already released, so a second
		// release throws 9999 instead of freeing twice.
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		int errorCode = Na_releaseTextPage(mTextPageHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// The handle is cleared only after a successful native release. On failure it is kept, so
		// release can be retried.
		mTextPageHandle = 0;
	}

	/**
	 * Export text to specified file.
	 * 
	 * @param filePath Filename of the file for the export text.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for exporting text page to file failed.</li>
	 * </ul>
	 */
	public void exportToFile(String filePath) throws PDFException {
		// Every public method starts with this guard, so a released text page fails with 9999
		// rather than passing a stale handle to native code.
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		// filePath is passed unchecked. A null or unwritable path is reported only through the
		// native error code.
		int errorCode = Na_exportToFile(mTextPageHandle, filePath);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}

	/**
	 * Count characters in a page.
	 * 
	 * @return The character numbers of text page.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for counting chars failed.</li>
	 * </ul>
	 * @see #getChars   Get the specified number of texts from the text page starting at the specified character.
	 * @see #getCharInfo   Get specified character's information.
	 */
	public int countChars() throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		// Starts at -1, so a count the native side never wrote would show up as -1 instead of 0.
		Integer result = new Integer(-1);
		int errorCode = Na_CountChars(mTextPageHandle, result);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return result;
	}

	/**
	 * Extract links in a page.
	 * 
	 * @return The links meaning a link object.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for extracting PDF links failed.</li>
	 * </ul>
	 */
	public PDFTextLink extractLinks() throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		Long linkHandle = new Long(0);
		int errorCode = Na_extractLinks(mTextPageHandle, linkHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// The returned PDFTextLink owns the native link handle. Its lifetime is managed separately
		// from this page.
		return new PDFTextLink(linkHandle);
	}

	/**
	 * Get index of the character located at or nearby the point (x, y).
	 * 
	 * @param x X-coordinate to be used to find character.
	 * @param y Y-coordinate to be used to find character.
	 * @param tolerance Tolerance used for the hit detection.
	 * @return The index of nearby character.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting specified point effective character index failed.</li>
	 * </ul>
	 */
	public int getCharIndexAtPos(float x, float y, float tolerance)
			throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		// Starts at -1 in case no character is found near (x, y) and the native side leaves the
		// value unwritten.
		Integer charIndex = new Integer(-1);
		int errorCode = Na_getCharIndexAtPos(mTextPageHandle, x, y, tolerance,
				charIndex);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return charIndex;
	}

	/**
	 * Get specified character's information.
	 * 
	 * @param charIndex Index of caculated character.
	 * @return A character information.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting character information failed.</li>
	 * </ul>
	 * @see #countChars   Count characters in a page.
	 */
	public CharInfo getCharInfo(int charIndex) throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		// A new CharInfo is allocated for each call, so the returned object is never shared
		// between calls.
		CharInfo charinfo = new CharInfo();
		int errorCode = Na_getCharInfo(mTextPageHandle, charIndex, charinfo);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// This must run after the native fill, because fontHandle is only set by Na_getCharInfo.
		charinfo.setFont(charinfo.fontHandle);
		return charinfo;
	}

	/**
	 * Get the specified number of texts from the text page starting at the specified character.
	 * 
	 * @param start The start index of characters to be extracted.
	 * @param nCount The number of characters to extract.
	 * @return A string containing text.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting specified number of texts from the text page failed.</li>
	 * </ul>
	 * @see #countChars   Count characters in a page.
	 * @see #getCharInfo   Get specified character's information.
	 */
	public String getChars(int start, int nCount) throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		// The returned string is meaningful only when errorCode is 0. It is otherwise discarded by
		// the throw below.
		String chars = Na_getChars(mTextPageHandle, start, nCount, errorCode);
		// Compares after auto-unboxing, so errorCode must not be null.
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return chars;
	}

	/**
	 * Get index of the next text character according to specified character and direction.
	 * 
	 * @param start The specified character index.
	 * @param nDirection The next text character direction in the page, It can be one of values: 
	 * <ul>
	 * <li>FSPDF_TEXTDIRECTION_UP Search direction up.</li>
	 * <li>FSPDF_TEXTDIRECTION_DOWN Search direction down.</li>
	 * <li>FSPDF_TEXTDIRECTION_LEFT Search direction left.</li>
	 * <li>FSPDF_TEXTDIRECTION_RIGHT Search direction right.</li>
	 * </ul>
	 * @return The index of next character.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting next text character according to specified character and direction failed.</li>
	 * </ul>
	 */
	public int getNextCharIndexByDirection(int start, int nDirection)
			throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		// Starts at 0, unlike the -1 used by the other index lookups. An unwritten result is
		// therefore indistinguishable from character 0.
		Integer charIndex = new Integer(0);
		int errorCode = Na_getNextCharIndexByDirection(mTextPageHandle, start,
				nDirection, charIndex);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return charIndex;
	}

	/**
	 * This method returns a selection object by range.
	 * 
	 * @param nStartIndex The start index of character.
	 * @param nEndIndex The end index of character.
	 * @return A selection object by range.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting PDF selection failed.</li>
	 * </ul>
	 */
	public PDFTextSelection selectByRange(int nStartIndex, int nEndIndex)
			throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		Long selectionHandle = new Long(0);
		// The range is passed unchecked. Whether the end index is inclusive and how reversed or
		// out-of-range indices behave is up to the native side.
		int errorCode = Na_selectByRange(mTextPageHandle, nStartIndex,
				nEndIndex, selectionHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// The caller owns the returned selection and must release it.
		return new PDFTextSelection(selectionHandle);
	}

	/**
	 * This method returns a selection object by rectangle.
	 * 
	 * @param rect The rectangle to get selection.
	 * @return A selection object by rectangle.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting selection by rectangle failed.</li>
	 * </ul>
	 */
	public PDFTextSelection selectByRectangle(RectF rect) throws PDFException {
		if (mTextPageHandle == 0)
			throw new PDFException(9999);
		Long selectionHandle = new Long(0);
		// rect is passed unchecked. A null rect is reported only through the native error code.
		int errorCode = Na_selectByRectangle(mTextPageHandle, rect,
				selectionHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return new PDFTextSelection(selectionHandle);
	}

	/**
	 * 0 means "no native text page". It is set by the constructor and cleared by release.
	 */
	private long mTextPageHandle = 0;
}
