/*
 * Holds a width and height that native page and reflow size calls fill.
 */
package com.zaltero.gsdk.pdf;

public class PDFPageSize {
	public float mWidth = 0;
	public float mHeight = 0;
}
