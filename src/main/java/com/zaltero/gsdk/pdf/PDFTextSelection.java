package com.zaltero.gsdk.pdf;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;

/**
 * Object to access text content.
 */
public class PDFTextSelection {
	/**
	 * 0 marks a selection with no native object. Every public method throws 9999 for it.
	 */
	private long mSelectionHandle = 0;

	/**
	 * Creates an empty selection whose methods all throw 9999.
	 */
	protected PDFTextSelection() {
		mSelectionHandle = 0;
	}

	/**
	 * Takes ownership of a handle created by PDFTextPage or PDFTextSearch. release frees it.
	 */
	protected PDFTextSelection(long selectionHandle) {
		mSelectionHandle = selectionHandle;
	}

	/**
	 * Reports failure through errorCode. The returned string is used only when that code is 0.
	 */
	protected native String Na_getChars(long selection, Integer errorCode);

	protected native int Na_getPieceRect(long selection, int nIndex, RectF item);

	protected native int Na_getBBox(long selection, RectF item);

	/**
	 * Writes the piece's first character index into start and its length into nCount.
	 */
	protected native int Na_getPieceCharRange(long selection, int nIndex,
			Integer start, Integer nCount);

	/**
	 * Writes the number of pieces. Valid piece indices are 0 to count - 1.
	 */
	protected native int Na_countPieces(long selection, Integer countpieces);

	/**
	 * Frees the native selection. It is called by release.
	 */
	protected native int Na_clearSelection(long selection);
	
	/**
	 * Writes the rotation of piece nIndex into rotation.
	 */
	protected native int Na_getPieceRotation(long selection, int nIndex, Integer rotation);

	/**
	 * Get char codes.
	 * 
	 * @return The chars in a selection.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for get char codes failed.</li>
	 * </ul>
	 */
	public String getChars() throws PDFException {
		if (mSelectionHandle == 0)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		String result = Na_getChars(mSelectionHandle, errorCode);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return result;
	}

	/**
	 * Get a piece of text region in the bounding box.
	 * 
	 * @param nIndex The specified index of piece in a selection, should be between zero and total pieces count of selection minus 1.
	 * @return Region representation of text selection.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting text regions in the bounding box failed.</li>
	 * </ul>
	 * @see #countPieces   Count text regions in the case of some text rotating.
	 * @see #getBBox   Get the bounding box of all text region.
	 */
	public RectF getPieceRect(int nIndex) throws PDFException {
		if (mSelectionHandle == 0)
			throw new PDFException(9999);
		RectF item = new RectF();
		// nIndex is not range-checked here. An index outside 0 to countPieces() - 1 is reported
		// through the native error code.
		int errorCode = Na_getPieceRect(mSelectionHandle, nIndex, item);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return item;
	}

	/**
     * Get the rotation of the specified region in the case of some text rotating.
     *
     * @param nIndex The specified index of region, should be between zero and total regions count minus 1.
     * @return Rotation of the specified region in the case of some text rotating.
     * @throws PDFException
     * <ul>
     *	<li>9999 meaning that the class object is not created. Other exception for getting a piece of rotation failed.</li>
     * </ul>
	 *@see #countPieces   Count text regions in the case of some text rotating.
     *@see #getBBox   Get the bounding box of all text region.
     */
    public int getPieceRotation(int nIndex) throws PDFException {
        if (mSelectionHandle == 0)
            throw new PDFException(9999);
        Integer rotation = new Integer(0);
        // As with getPieceRect, the index is checked only on the native side.
        int errorCode = Na_getPieceRotation(mSelectionHandle, nIndex, rotation);
        if (errorCode != 0)
            throw new PDFException(errorCode);
        return rotation;
    }
	
	/**
	 * Get a rectangle enclosing all characters in a selection.
	 * 
	 * @return A rectangle enclosing all characters in a selection.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting text region in the bounding box failed.</li>
	 * </ul>
	 * @see #countPieces   Count text regions in the case of some text rotating.
	 * @see #getPieceRect   Get text regions in the case of some text rotating.
	 */
	public RectF getBBox() throws PDFException {
		if (mSelectionHandle == 0)
			throw new PDFException(9999);
		// Covers all pieces at once, while getPieceRect gives each piece separately.
		RectF item = new RectF();
		int errorCode = Na_getBBox(mSelectionHandle, item);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return item;
	}
	
	/**
	 * Count text regions in the case of some text rotating.
	 * 
	 * @return The piece count of pieces in a selection.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting total count of text regions of the selection failed.</li>
	 * </ul>
	 * @see #getBBox   Get the bounding box of all text region.
	 * @see #getPieceRect   Gets the text region in the case of some text rotating.
	 */
	public int countPieces() throws PDFException {
		if (mSelectionHandle == 0)
			throw new PDFException(9999);
		Integer pieceCount = new Integer(0);
		int errorCode = Na_countPieces(mSelectionHandle, pieceCount);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return pieceCount;
	}

	/**
	 * Get the character range for a piece.
	 * 
	 * @param nIndex Piece Index of current Text Page.
	 * @param pieceRange Not used.
	 * @return The character count of the piece.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for getting character range for a piece failed.</li>
	 * </ul>
	 * @see #countPieces   Count text regions in the case of some text rotating.
	 * @see #getPieceRect   Gets the text region in the case of some text rotating.
	 */
	public int getPieceCharRange(int nIndex, Integer pieceRange)
			throws PDFException {
		// The pieceRange argument is ignored. Only the character count is returned, and the start
		// index is dropped.
		if (mSelectionHandle == 0)
			throw new PDFException(9999);
		Integer count = new Integer(0);
		// The start index receives the native value but is not returned to the caller.
		Integer start = new Integer(-1);
		int errorCode = Na_getPieceCharRange(mSelectionHandle, nIndex, start,
				count);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		return count;
	}

	/**
	 * Release the resources.
	 * 
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for releasing the resources failed.</li>
	 * </ul>
	 */
	public void release() throws PDFException {
		if (mSelectionHandle == 0)
			throw new PDFException(9999);
		int errorCode = Na_clearSelection(mSelectionHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		// Cleared only on success, so a second release throws 9999 instead of freeing the handle
		// twice.
		mSelectionHandle = 0;
	}

}
