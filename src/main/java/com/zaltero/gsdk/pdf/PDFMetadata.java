/*
 * Reads and writes document metadata entries by key through native calls on the PDFDocument given
 * at construction. Every public method first checks that a document is held, then passes the key
 * and either a holder object or the new value to a native function. Any nonzero code that comes
 * back is turned into a PDFException.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class PDFMetadata {
	/**
	 * Set only by the constructor; while it is null, every accessor throws PDFException(9999)
	 * before any native call.
	 */
	private PDFDocument mdoc = null;

	protected PDFMetadata(PDFDocument doc) {
		mdoc = doc;
	}

	public DateTime getDateTime(String key) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}

		if (null == key) {
			// A null key and an empty key both give code -9, so callers cannot tell the two cases
			// apart.
			throw new PDFException(-9);
		}
		if (0 == key.length()) {
			throw new PDFException(-9);
		}

		// The empty DateTime is passed to the native call as the holder for the result and is
		// returned only when the code is 0.
		DateTime dt = new DateTime();
		int errCode = Na_getMateDate(mdoc, key, dt);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return dt;
	}

	public String getString(String key) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}
		Integer errCode = new Integer(0);
		// The string comes back as the return value, while the error code comes back through the
		// boxed Integer, which is read after the call.
		String strData = Na_getDocInfo(mdoc, key, errCode);
		if (errCode.intValue() != 0) {
			throw new PDFException(errCode);
		}

		return strData;
	}

	public void setDateTime(String key, DateTime dateTime) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}
		if (null == key) {
			throw new PDFException(-9);
		}
		if (0 == key.length()) {
			throw new PDFException(-9);
		}

		// The key is checked here but the DateTime is passed on as given.
		int errCode = Na_setDateTime(mdoc, key, dateTime);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public void setString(String key, String newValue) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}
		if (null == key) {
			throw new PDFException(-9);
		}
		if (0 == key.length()) {
			throw new PDFException(-9);
		}

		int errCode = Na_setString(mdoc, key, newValue);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	protected native int Na_getMateDate(PDFDocument doc, String key,
			DateTime dateTime);

	protected native String Na_getDocInfo(PDFDocument doc, String key,
			@SuppressWarnings("deprecation") Integer errCode);

	protected native int Na_setDateTime(PDFDocument doc, String key,
			DateTime dateTime);

	protected native int Na_setString(PDFDocument doc, String key, String newValue);
}
