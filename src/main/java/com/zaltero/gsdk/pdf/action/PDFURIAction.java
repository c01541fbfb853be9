package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/** 
@brief URI action object. 
*/
public class PDFURIAction extends PDFAction {
	
	/**
	 * Type code 4 marks this action as URI.
	 */
	protected PDFURIAction(long handle) {
		super(handle);
		super.actionType = 4;
	}

	/**
	@brief Get the contents of the action's url .
	@param [out] result It will be the error code.
	*@return The requested string.
	 */
	protected native String Na_getURL(long handle, Integer result);
	
	/**
	@brief Set the contents of the action's url .
	@param [in] url The URLString to set.
	@return The error code of the operation.
	 */
	protected native int Na_setURL(long handle, String url);
	
	/**
	@brief Get Uri actions' flag, that is, whether map the mouse position when the action is executed.
	@param [out] result It will be true or false.
	*@return The error code of the operation.
	 */
	protected native int Na_isMapPosition(long handle, Boolean result);
	
	/**
	@brief Set Uri actions' flag, that is, whether map the mouse position when the action is executed
	@param [in] bMapMousePos  a Boolean, means whether to map the  mouse position.
	@return The error code of the operation.
	 */
	protected native int Na_setMapPosition(long handle, boolean bMapMousePos);
	
	/**
	@brief Get the contents of the action's url .
	*@return If get the contents Successfully, the requested string will be returned, or an empty string if there is none.
	 *<br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>e.getLastError() == Constants.PDFERR_OUT_OF_MEMORY The memory is run out.
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN other error are encountered, for example data format error.
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE The handle of current object is null.
	 */
	public String getURL() throws PDFException {
		if( dataHandle == 0){throw new PDFException( 9999 );}
		// The native call writes its error code into this Integer, and 0 means success.
		Integer pNumber = new Integer( 0 );
		
		String getNumber = Na_getURL(dataHandle, pNumber);
		// The error code is checked before the string is used, so an exception is thrown on
		// failure and a null string is never returned.
		if( pNumber.intValue() != 0 ) { throw new PDFException( pNumber); }
		// When there is no URL, native code may return null; it is mapped to "" so callers never
		// get null from this method.
		return  getNumber != null? getNumber : "";
	}
	
	/**
	@brief Set the contents of the action's url .
	@param [in] URLString The URLString to set.
	 *<br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
	 * <br>Error Code can be:
	 * <br>e.getLastError() == Constants.PDFERR_OUT_OF_MEMORY The memory is run out.
	 * <br>e.getLastError() == Constants.PDFERR_INVALID_PARAM one or more of the input parameters are invalid.
	 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE The handle of current object is null.
	 */
	public void setURL(String URLString) throws PDFException{
		if( dataHandle == 0){ throw new PDFException( 9999 );   }
		// A null URLString is not checked in Java, so whether it is accepted depends entirely on
		// the native result.
		int NumberSet = Na_setURL( dataHandle ,URLString);
		if( NumberSet != 0){ throw new PDFException( NumberSet ); }  
	} 
	
	/**
	@brief Get Uri actions' flag, that is, whether map the mouse position when the action is executed
	*@return If getting successfully, it will return true or false.
	 *<br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>e.getLastError() == Constants.PDFERR_OUT_OF_MEMORY The memory is run out.
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN other error are encountered, for example data format error.
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE The handle of current object is null.
	 */
	public boolean isMapMousePos()  throws PDFException
	{
	  	if( dataHandle == 0 ) {	throw new PDFException( 9999 );	}			  
		// The Boolean holds the result written by the native call, and false is only its starting
		// value.
		Boolean isMapMousePoint =  new Boolean(false);
		int result =  Na_isMapPosition(dataHandle, isMapMousePoint); 
		if( result != 0 ) {
			throw new PDFException( result);
		} 			
		// The Boolean is auto-unboxed here; after a successful call it holds the mapping flag.
		return isMapMousePoint;    
	}
	
	/**
	@brief Set Uri actions' flag, that is, whether map the mouse position when the action is executed
	@param [in] bMapMousePos  a Boolean, means whether to map the  mouse position.
	 *<br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
	 * <br>Error Code can be:
	 * <br>e.getLastError() == Constants.PDFERR_OUT_OF_MEMORY The memory is run out.
	 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE The handle of current object is null.
	 */
	public void setMapMousePos(boolean bMapMousePos)  throws PDFException
	{
		if( dataHandle == 0 ) {
			throw new PDFException( 9999 );
		 }
		// The value is sent to native code unchanged, and failure is reported only through a
		// nonzero result.
		int result = Na_setMapPosition(dataHandle, bMapMousePos);			 
		if( result != 0 ) { throw new PDFException(result ); }  
	}
}
