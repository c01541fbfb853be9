package com.zaltero.gsdk.pdf;

import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * @ingroup pdf
 * @brief This class, which expresses a font, is for retrieving certain information of a font, such as weight, style, etc.
 */
public class Font
{
	/**
	 * A handle of 0 means no font; every query checks for it and throws ERRCODE_INVALIDHANDLE.
	 */
	protected long fontHandle = 0;
	/**
	 * Only set through setFileHandle; no method here reads it.
	 */
	protected long fileHandle = 0;
	/**
	 * @brief The Constructor.
	 * @param fontHandle: [in] The handle of the font.
	 */
	protected Font(long fontHandle)
	{
		this.fontHandle = fontHandle;
	}
	
	/**
	 * @brief Get the ascent of the font.
	 * @return The ascent.
	 */
	public int getAscent()throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The native call writes its result into this boxed value; it is an output parameter, not
		// an input.
		Integer ascent = new Integer(0);
		int errCode = Na_getAscent(fontHandle,ascent);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return ascent.intValue();
	}
	/**
	 * @brief Get the bounding box of the specified character.
	 * @param ch: [in] The character.
	 * @return The bounding box.
	 */
	public Rect getCharBBox(char ch) throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Rect bbox = new Rect();
		int errCode = Na_getCharBBox(fontHandle,ch,bbox);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return bbox;
	}
	/**
	 * @brief   Get the width of the specified character.
	 * @param   ch: [in] The character to be retrieved.
	 * @return  The width of the specified character.
	 */
	public float getCharWidth(char ch) throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The native call fills in this Float as an output parameter.
		Float width = new Float(0);
		int errCode = Na_getCharWidth(fontHandle,ch,width);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return width.floatValue();
	}
	/**
	 * @brief Get the descent of the font.
	 * @return The descent.
	 */
	public int getDescent()
		throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Integer Dscent = new Integer(0);
		int errCode = Na_getDscent(fontHandle,Dscent);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return Dscent.intValue();
	}
	/**
	 * @brief Get the font name.
	 * @return The string format font name.
	 */
	public String getFaceName() throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// Na_getName reports its status through this Integer rather than through its return value.
		Integer errCode = new Integer(0);
		String name = Na_getName(fontHandle,errCode);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return name;
	}
	/**
	 * @brief Get the font handle.
	 * @return Font handle.
	 */
	public long getHandle()
	{
		return fontHandle;
	}
	/**
	 * @brief Get whether the font is bold.
	 * @return True if it is bold, or false it is not.
	 */
	public boolean isBold() throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The native call fills in this Boolean as an output parameter.
		Boolean result = new Boolean(false);
		int errCode = Na_isBold(fontHandle,result);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return result.booleanValue();
	}
	/**
	 * @brief Get whether the font is italic.
	 * @return True if it is italic, or false it is not.
	 */
	public boolean isItalic() throws PDFException
	{
		if(fontHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Boolean result = new Boolean(false);
		int errCode = Na_isItalic(fontHandle,result);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return result.booleanValue();
	}	
	protected void setFileHandle(long fileHandle)
	{
		this.fileHandle = fileHandle;
	}
	native protected int Na_getAscent(long fontHandle,Integer ascent);
	
	native protected int Na_getCharBBox(long fontHandle, char ch,Rect bbox);
	
	native protected int Na_getCharWidth(long fontHandle, char ch,Float width);
	
	native protected int Na_getDscent(long fontHandle, Integer Dscent);
	
	native protected String Na_getName(long fontHandle, Integer errCode);
	
	native protected int Na_isBold(long fontHandle,Boolean result);
	
	native protected int Na_isItalic(long fontHandle,Boolean result);
}
