package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/** 
@brief Reset Form action 
 * @details Different from {@link PDFSubmitFormAction}, the "Reset Form" is a
 * kind of action to initialize all the interactive editing fields within form.
 */
public class PDFResetFormAction extends PDFAction {

	/**
	 * Only subclasses or classes in this package can build one; the handle h is passed to
	 * PDFAction unchanged.
	 */
	protected PDFResetFormAction(long h) {
		super(h);
		// Type code 10 marks this action as Reset Form, while PDFSubmitFormAction uses 9 and
		// PDFURIAction uses 4.
		super.actionType = 10;
	}
	
	/**
	@brief Get the action fields to reset.
	@param [out] result It will be the error code.
	*@return If get the action fields to reset successfully, the corresponding field name list will be returned.
	 */
	protected native String[] Na_getFields(long handle, Integer result);
	
	/**
	@brief Get the reset flags . See Reset Form Flags for a description of the bit flags. 
	@param [out] result It will be the value of the flags.
	*@return The error code of the operation.
	 */
	protected native int Na_getFlags(long handle, Integer result);
	
	/**
	@brief Set the action fields to reset.
	@param [in] fields The string array to set.
	@param [in] size The number of entries in fields.
	@return The error code of the operation.
	 */
	protected native int Na_setFields(long handle, String[] fields, int size);
	
	/**
	@brief Set the reset flags. See Reset Form Flags for a description of the bit flags.
	@param [in] flags  flags.
	@return The error code of the operation.
	 */
	protected native int Na_setFlags(long handle, int flags);
	
	/**
	@brief Get the action fields to reset.
	*@return If get the action fields to reset successfully, the corresponding field name list will be returned.
    * <br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.
	 */
	public String[] getFields()  throws PDFException
	{
		// A zero handle is rejected with 9999 before any native call, so native code never
		// receives a zero handle from this method.
		if( dataHandle == 0 ) 
		{
			throw new PDFException( 9999 );
		}		
		// The native side reports its error code through this Integer, not through the return
		// value.
		Integer result = new Integer(0);
		String[]  out = Na_getFields(dataHandle, result);
		// The error code is checked before out is used, so on failure the caller gets an exception
		// and never a partial list.
		if( result.intValue() != 0 )
		{
			throw new PDFException( result );
		}
		return out;    
	}
	
	/**
	@brief Get the reset flags . See Reset Form Flags for a description of the bit flags. 
	*@return If get the reset flags  successfully, the flag will be returned.
    * <br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.
	 */
	public int getFlags()  throws PDFException
	{
		if( dataHandle == 0 ) 
		{
			throw new PDFException( 9999 );
		}
		// The -1 is only a starting value; the native call overwrites it with the flags when it
		// succeeds.
		Integer transferValue = new Integer( -1 );
		// The roles are swapped from getFields: here the return value is the error code and the
		// Integer carries the flags.
		int result =  Na_getFlags(dataHandle, transferValue);
		if( result != 0 ) 
		{
			throw new PDFException(result);
		}
		return  transferValue.intValue();
	}
	
	/**
	@brief Set the action fields to reset.
	@param [in] fields The string array to set.
    * <br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_PARAM: 				Input parameters is invalid, which is null. 
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.
	 */
	public void setFields(String[]  fields)  throws PDFException
	{
		if( dataHandle == 0 ) 
		{
			throw new PDFException(9999);	 
		}
		if(fields == null)
		{
			// A null array is rejected with -9 here, so the native call always receives a real
			// array and a matching length.
			throw new PDFException(-9);			
		}
		// The length is passed explicitly so native code knows how many names to read; an empty
		// array sends a size of 0.
		int result =  Na_setFields(dataHandle,fields, fields.length);
		if( result != 0 )
		{
			throw new PDFException( result );
		}
	}
	
	/**
	@brief Set the reset flags. See Reset Form Flags for a description of the bit flags.
	@param [in] flags  flags.
    * <br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.
	 */
	public void setFlags(int flags)  throws PDFException
	{
		if( dataHandle == 0 ) 
		{
			throw new PDFException(9999);
		 }
		// The flags go to native code exactly as given, with no check in Java that the bits are
		// valid.
		int result = Na_setFlags(dataHandle, flags);
		if( result != 0 ) 
		{
			throw new PDFException( result);
		}
	}
}
