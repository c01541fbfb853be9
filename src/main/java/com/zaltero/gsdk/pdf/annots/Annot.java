/*
 * Stores the long handle passed to the constructor and returns it unchanged from getHandle.
 */
package com.zaltero.gsdk.pdf.annots;

public class Annot {
	protected long	mAnnotHandle = 0;
	
	public Annot (long handle)
	{
		mAnnotHandle = handle;
	}

	public long getHandle() {
		return mAnnotHandle;
	}
}
