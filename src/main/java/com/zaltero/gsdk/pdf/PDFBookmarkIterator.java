/*
 * Wraps a native bookmark handle as a cursor over the document's bookmark tree. The move methods
 * reposition it, the is-methods report where it sits, and the rest read or change the bookmark
 * under it and that bookmark's list of actions. Apart from release, the native methods take no
 * handle argument and work on this object itself. Each public method throws PDFException(9999)
 * when the handle is zero and otherwise rethrows a nonzero native status, with -14 tolerated by
 * four of the moves. release zeroes the handle, so it must be the last call on an iterator.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PDFBookmarkIterator {
	private PDFDocument	document = null;
	private long		bookmarkHandle = 0;
	
	/**
	 * The document is kept so that cloneBookmark can give its copy the same document;
	 * cloneBookmark is the only method that also requires it to be non-null.
	 */
	protected PDFBookmarkIterator(PDFDocument doc, long bookmark)
	{
		document = doc;
		bookmarkHandle = bookmark;
	}
	
	protected native int Na_clone(Long retBookmark);
	protected native int Na_countActions(Integer retActionCount);
	protected native int Na_getAction(int nIndex, Long retAction);
	protected native int Na_getBookmarkData(BookmarkData bookmarkData);
	protected native int Na_insert(int nInsertPos, BookmarkData bookmarkData);
	protected native int Na_insertAction(int index, long pdfActionHandle);
	protected native int Na_isFirstChild(Boolean retA);
	protected native int Na_isLastChild(Boolean retA);
	protected native int Na_isRoot(Boolean retA);
	protected native int Na_moveToFirstChild(PDFBookmarkIterator bookmark);
	protected native int Na_moveToNextSibling(PDFBookmarkIterator bookmark);
	protected native int Na_moveToParent(PDFBookmarkIterator bookmark);
	protected native int Na_moveToPrevSibling(PDFBookmarkIterator bookmark);
	protected native int Na_moveToRoot(PDFBookmarkIterator bookmark);
	protected native int Na_releaseBookmarkIterator(long bookmarkHandle);
	protected native int Na_remove();
	protected native int Na_removeAction(int index);
	protected native int Na_removeAllActions();
	protected native int Na_setAction(int index, long pdfActionHandle);
	protected native int Na_setBookmarkData(BookmarkData bookmarkData);
	
	public PDFBookmarkIterator cloneBookmark() throws PDFException
	{
		if (bookmarkHandle == 0 || document == null)
			throw new PDFException(9999);
		
		// The native call writes the new handle into this wrapper. The clone is a separate object
		// with its own handle field, so releasing one zeroes only that object's handle.
		Long ret_bookmarkHandle = new Long(0);
		int ret_code = Na_clone(ret_bookmarkHandle);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return new PDFBookmarkIterator(document, ret_bookmarkHandle);
	}
	
	public int countActions() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		Integer count = new Integer(0);
		int ret_code = Na_countActions(count);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return count;
	}
	
	public PDFAction getAction(int nIndex) throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		// Negative indexes are refused here with -9; the upper bound is left to the native side.
		if (nIndex < 0)
			throw new PDFException(-9);
		
		Long ret_handle = new Long(0);
		int ret_code = Na_getAction(nIndex, ret_handle);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		PDFAction ret_action = null;
		try {
			// PDFAction objects come from its static getAction(long), reached by reflection and
			// invoked with a null receiver. Every reflection failure is printed and yields null
			// rather than an exception.
			Method method = PDFAction.class.getDeclaredMethod("getAction", long.class);
			method.setAccessible(true);
			try {
				ret_action = (PDFAction)method.invoke(null, ret_handle);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			method.setAccessible(false);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return ret_action;
	}
	
	public BookmarkData getBookmarkData() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		// A fresh BookmarkData is handed to the native side to fill; any field it does not set
		// keeps its default of a null title, color 0 and status 0.
		BookmarkData data = new BookmarkData();
		int ret_code = Na_getBookmarkData(data);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return data;
	}
	
	public void insert(int pos, BookmarkData bookmarkData) throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		if ( bookmarkData == null )
			throw new PDFException(-9);
		
		// pos goes to the native side unchecked; the BOOKMARKPOS_ constants below give the values
		// 0 to 5.
		int ret_code = Na_insert(pos, bookmarkData);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void insertAction(int index, PDFAction action) throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		if (action == null)
			throw new PDFException(-9);
		
		int ret_code = Na_insertAction(index, action.getHandle());
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public boolean isFirstChild() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		// The native side sets this Boolean in place; the value is unboxed only after a zero
		// status, so a failing call never reaches the return.
		Boolean ret_value = new Boolean(false);
		int ret_code = Na_isFirstChild(ret_value);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return ret_value;
	}
	
	public boolean isLastChild() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		Boolean ret_value = new Boolean(false);
		int ret_code = Na_isLastChild(ret_value);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return ret_value;
	}
	
	public boolean isRoot() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		Boolean ret_value = new Boolean(false);
		int ret_code = Na_isRoot(ret_value);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		return ret_value;
	}
	
	// -14 means there is no bookmark to move to; it is returned instead of thrown
	public int moveToFirstChild() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_moveToFirstChild(this);
		
		if ( ret_code != 0 && ret_code != -14)
			throw new PDFException(ret_code);
		
		return ret_code;
	}
	
	/**
	 * The same -14 rule applies here. Starting on the first of three children, two calls return 0
	 * and the third returns -14, so a walk can loop while the result is 0.
	 */
	public int moveToNextSibling() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_moveToNextSibling(this);
		
		if ( ret_code != 0 && ret_code != -14)
			throw new PDFException(ret_code);
		
		return ret_code;
	}
	
	public int moveToParent() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_moveToParent(this);
		
		if ( ret_code != 0 && ret_code != -14)
			throw new PDFException(ret_code);
		
		return ret_code;
	}
	
	public int moveToPrevSibling() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_moveToPrevSibling(this);
		
		if ( ret_code != 0 && ret_code != -14)
			throw new PDFException(ret_code);
		
		return ret_code;
	}
	
	/**
	 * Unlike the other moves, -14 is not tolerated here; any nonzero status is thrown.
	 */
	public void moveToRoot() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_moveToRoot(this);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void release() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		// When the status is nonzero, the throw comes before the handle is zeroed, so the handle
		// stays set and release can be retried.
		int ret_code = Na_releaseBookmarkIterator(bookmarkHandle);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
		
		bookmarkHandle = 0;
	}
	
	public void remove() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_remove();
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void removeAction(int index) throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		// A negative index is refused with -14 here, not with the -9 that getAction uses.
		if (index < 0)
			throw new PDFException(-14);
		
		int ret_code = Na_removeAction(index);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void removeAllActions() throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		int ret_code = Na_removeAllActions();
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void setAction(int index, PDFAction action) throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		if (action == null)
			throw new PDFException(-9);
		
		int ret_code = Na_setAction(index, action.getHandle());
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public void setBookmarkData(BookmarkData bookmarkData) throws PDFException
	{
		if (bookmarkHandle == 0 )
			throw new PDFException(9999);
		
		if ( bookmarkData == null )
			throw new PDFException(-9);
		
		int ret_code = Na_setBookmarkData(bookmarkData);
		
		if ( ret_code != 0 )
			throw new PDFException(ret_code);
	}
	
	public static final int BOOKMARKPOS_FIRSTCHILD = 0;
	public static final int BOOKMARKPOS_LASTCHILD = 1;
	public static final int BOOKMARKPOS_PREVIOUS = 2;
	public static final int BOOKMARKPOS_NEXT = 3;
	public static final int BOOKMARKPOS_FIRSTSIBLING = 4;
	public static final int BOOKMARKPOS_LASTSIBLING = 5;
	
	/**
	 * Apart from NORMAL, the status values are distinct bits, so they combine with OR; for
	 * example, BOLD | EXPANDED = 5.
	 */
	public static final int BOOKMARKSTATUS_NORMAL = 0;
	public static final int BOOKMARKSTATUS_BOLD = 1;
	public static final int BOOKMARKSTATUS_ITALIC = 2;
	public static final int BOOKMARKSTATUS_EXPANDED = 4;

	/**
	 * Plain holder that getBookmarkData fills and that insert and setBookmarkData pass to native
	 * code; its fields are public and unchecked, and mTitle may be null.
	 */
	public static class BookmarkData
	{
		public  String	mTitle = null;
		public 	int		mColor = 0;
		public	int		mSatus = 0;
	}
}
