/*
 * Decodes quoted-printable bytes in place and returns the decoded length, with a helper that turns
 * the result into a string.
 */
package cn.quavilix.contacts.util;

import java.io.UnsupportedEncodingException;

public class QuotedPrintable 
{
	private static byte TAB=(byte)0x09;
	private static byte LF=(byte)0x0A;
	private static byte CR=(byte)0x0D;

	public static int decode(byte[] qp)
	{
	    int qplen = qp.length;
	    int retlen = 0;
	    for (int i = 0 ; i < qplen ; i++) {
		// This needs two bytes after '='. =CRLF is a soft line break and is dropped, =3D becomes
		// the single byte 0x3D, and lowercase hex falls through as literal text.
		if ((qp[i] == '=') && ((qplen - i) > 2)) {
		    if ((qp[i+1] == CR) && (qp[i+2] == LF)) {
			i += 2;
			continue;
		    } else if (isHexDigit(qp[i+1]) && isHexDigit(qp[i+2])) {
			qp[retlen++] = (byte)(
			    (getHexValue(qp[i+1]) * 16) + 
			    getHexValue(qp[i+2]));
			i += 2;
			continue;
		    }
		}
		// Java bytes are signed, so values 0x80 and up are negative and dropped, as are other
		// control bytes.
		if (((qp[i] >= 32) && (qp[i] <= 127)) || 
		    (qp[i] == TAB) || (qp[i] == CR) || (qp[i] == LF)) {
		    qp[retlen++] = qp[i];
		}
	    }
	    return retlen;
	}

	private static boolean isHexDigit(byte c)
	{
	    return 
		((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'F'));
	}

	private static byte getHexValue(byte b)
	{
	    return (byte)Character.digit((char)b, 16);
	}
	
	public static String decode(byte[] qp,String enc)
	{
		String s = null;
		int len = QuotedPrintable.decode(qp);
		try {
		    // The decoded bytes overwrite the start of qp; an unsupported enc falls back to the
		    // platform default charset.
		    s = new String(qp,0,len,enc);
		} catch (UnsupportedEncodingException e) {
		    s = new String(qp,0,len);
		}
		return s;
	}
}
