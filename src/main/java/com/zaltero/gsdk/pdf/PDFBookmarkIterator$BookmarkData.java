package com.zaltero.gsdk.pdf;

/**
 * Plain data holder filled by getBookmarkData and read by insert and setBookmarkData.
 */
public class PDFBookmarkIterator$BookmarkData
{
	public  String	mTitle = null;
	public 	int		mColor = 0;
	public	int		mSatus = 0;
}
