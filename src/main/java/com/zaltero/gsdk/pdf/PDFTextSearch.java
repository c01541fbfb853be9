package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * Object to access text search.
 * 
 * @remark An object of <code>PDFTextSearch</code> is used to search string from text page. 
 */
public class PDFTextSearch {
	/** @brief Match text based on case-sensitive search. */
	public static final int SEARCHFLAG_MATCHCASE = 0x00000001;
	/** @brief Match the whole word. */
	public static final int SEARCHFLAG_MATCHWHOLEWORD = 0x00000002;
	/** @brief The search start index is the same as the end search index of last search. */
	public static final int SEARCHFLAG_CONSECUTIVE = 0x00000004;

	/**
	 * Writes a new search handle into textsearch. flags combines the SEARCHFLAG_* bits, for
	 * example 0x1 | 0x2 = 3 for a case-sensitive whole-word search.
	 */
	protected native int Na_startTextSearch(long textpage, String key,
			int flags, int startIndex, Long textsearch);

	/**
	 * bNext selects the direction: true searches forward, false backward. A nonzero result means a
	 * match was found.
	 */
	protected native int Na_findText(long textsearch, boolean bNext,
			Integer result);

	/**
	 * Writes a selection handle for the current match into selectionHandle.
	 */
	protected native int Na_GetSelection(long textsearch, Long selectionHandle);

	protected native int Na_releaseTextSearch(long textsearch);

	/**
	 * Constructor of <code>PDFTextSearch</code> class. 
	 * 
	 * @param textPage A text content <code>PDFTextPage</code> object.
	 */
	public PDFTextSearch(PDFTextPage textPage) {
		// Only keeps a reference. No native search exists until startSearch succeeds.
		mTextPage = textPage;
	}

	/**
	 * Start searching a string object.
	 * 
	 * @param key The string to be searched for.
	 * @param flags A combination of flags. It can be one of values: 
	 * <ul>
	 * <li>SEARCHFLAG_MATCHCASE 1 Match case.</li>
	 * <li>SEARCHFLAG_MATCHWHOLEWORD 2 Match the whole word.</li>
	 * <li>SEARCHFLAG_CONSECUTIVE 4 The search start index is the same as the end search index of last search.</li>
	 * </ul>
	 * @param startIndex The start character index for searching.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that no text page is set. Other exception for starting the search failed.</li>
	 * </ul>
	 * @see #findNext   Searches the next result.
	 * @see #findPrev   Searches the previous result.
	 * @see #getSelection   Gets the current search result.
	 */
	public void startSearch(String key, int flags, int startIndex)
			throws PDFException {
		// Only a null page is rejected here. A released page still passes this check and hands
		// handle 0 to native code.
		if (mTextPage == null)
			throw new PDFException(9999);
		Long textSearchHandle = new Long(0);
		int errorCode = Na_startTextSearch(mTextPage.getHandle(), key, flags,
				startIndex, textSearchHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// The old handle, if any, is overwritten without being released. Call release before
		// starting a new search to free the previous native search.
		mTextSearchHandle = textSearchHandle;
	}

	/**
	 * Returns 0 until startSearch succeeds and again after release.
	 */
	public long getHandle() {
		return mTextSearchHandle;
	}

	/**
	 * Search the next result.
	 * 
	 * @return true means match successed, false means match failed.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the search is not started. Other exception for searching the next result failed.</li>
	 * </ul>
	 * @see #findPrev   Searches the previous result.
	 * @see #startSearch   Start searching a string object.
	 */
	public boolean findNext() throws PDFException {
		// A zero handle means startSearch has not succeeded or release was already called.
		if (mTextSearchHandle == 0)
			throw new PDFException(9999);
		Integer result = new Integer(0);
		int errorCode = Na_findText(mTextSearchHandle, true, result);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// Any nonzero result counts as a match.
		return result != 0 ? true : false;
	}

	/**
	 * Search the previous result.
	 * 
	 * @return true means match successed, false means match failed.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the search is not started. Other exception for searching the previous result failed.</li>
	 * </ul>
	 * @see #findNext   Searches the next result.
	 * @see #startSearch   Start searching a string object.
	 */
	public boolean findPrev() throws PDFException {
		if (mTextSearchHandle == 0)
			throw new PDFException(9999);
		Integer result = new Integer(0);
		int errorCode = Na_findText(mTextSearchHandle, false, result);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return result != 0 ? true : false;
	}

	/**
	 * Get the current search result.
	 * 
	 * @return The result selection object.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the search is not started. Other exception for getting current search result failed.</li>
	 * </ul>
	 * @see #findNext   Searches the next result.
	 * @see #findPrev   Searches the previous result.
	 * @see #startSearch   Starts searching a string object.
	 */
	public PDFTextSelection getSelection() throws PDFException {
		if (mTextSearchHandle == 0)
			throw new PDFException(9999);
		Long selectionHandle = new Long(0);
		int errorCode = Na_GetSelection(mTextSearchHandle, selectionHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// Each call wraps a new selection handle that the caller must release separately.
		return new PDFTextSelection(selectionHandle);
	}

	/**
	 * Release search related resources.
	 * 
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the search is not started. Other exception for releasing object failed.</li>
	 * </ul>
	 * @see #startSearch   Starts searching a string object.
	 */
	public void release() throws PDFException {
		if (mTextSearchHandle == 0)
			throw new PDFException(9999);
		int errorCode = Na_releaseTextSearch(mTextSearchHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// The handle is cleared only after a successful release, so findNext and findPrev then
		// throw 9999.
		mTextSearchHandle = 0;
	}

	/**
	 * 0 until startSearch succeeds, and cleared by release.
	 */
	private long mTextSearchHandle = 0;
	/**
	 * Set once by the constructor and never replaced.
	 */
	private PDFTextPage mTextPage = null;
}
