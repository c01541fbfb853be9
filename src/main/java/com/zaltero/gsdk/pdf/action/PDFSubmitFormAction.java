package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/** 
@brief Submit form action class. 
* @details Submit Form action gathers data from interactive editing fields within an
* Acroform and sends them to a specified URL. <br>
* Generally, Submit Form Action's main purpose to submit the data which user enters by a web browser.<br>
*/

public class PDFSubmitFormAction extends PDFAction{
	
	/**
	 * Field is required to have a value at the time it is exported by a submit-form action. 
	 */
	public static final long SUBMITFORMFLAGS_INCLUDE = 0x00000001  ;
	
	/**
	 * Include field names but no values in the submission.
	 */
	public static final long SUBMITFORMFLAGS_INCLUDENOVALUEFIELDS = 0x00000002 ;
	
	/**
	 * Submit field values in Forms Data Format. 
	 */
	public static final long SUBMITFORMFLAGS_EXPORTFORMAT = 0x00000004  ;
	
	/**
	 * Specifies that the form should be submitted using an HTTP GET request.
	 */
	public static final long SUBMITFORMFLAGS_GETMETHOD = 0x00000008 ;
	
	/**
	 * Submit coordinates, in Forms Data Format, of the mouse click that caused the submit-form action.
	 */
	public static final long SUBMITFORMFLAGS_SUBMITCOORDINATES = 0x00000010 ;
	
	/**
	 * Submit field values in XFDF format. (Cannot be set if EXPORTFORMAT is set.)
	 */
	public static final long SUBMITFORMFLAGS_XFDF = 0x00000020 ;
	
	/**
	 * Include the incremental updates since the document was opened for editing. 
	 */
	public static final long SUBMITFORMFLAGS_INCLUDEAPPENDSAVES = 0x00000040 ;
	
	/**
	 * Include all annotations specified in the Annots entries in the page objects.
	 */
	public static final long SUBMITFORMFLAGS_INCLUDEANNOTATIONS = 0x00000080 ;
	
	/**
	 * Submit the PDF contents (The submitted document should conform to the same version of PDF as the original document.)
	 */
	public static final long SUBMITFORMFLAGS_SUBMITPDF = 0x00000100 ;
	
	/**
	 * Submit field values in XML format. 
	 */
	public static final long SUBMITFORMFLAGS_CANONICALFORMAT = 0x00000200 ;
	
	/**
	 * Exclude all annotations whose NM entries are absent or not on the list of user IDs. 
	 */
	public static final long SUBMITFORMFLAGS_EXCLNONUSERANNOTS = 0x00000400 ;
	
	/**
	 * Exclude the form’s F entry from the submission. 
	 */
	public static final long SUBMITFORMFLAGS_EXCLFKEY = 0x00000800 ;
	
	/**
	 * Submit field values in Forms Data Format, with file contents embedded
	 */
	public static final long SUBMITFORMFLAGS_EMBEDFORM = 0x00002000 ;

	/**
	 * Type code 9 marks this action as Submit Form.
	 */
	protected PDFSubmitFormAction(long h) {
		super(h);
		super.actionType = 9;
	}
	
	/**
	@brief Get the destination of a submit-form action
	@param [out] result If the function gets successfully, it will be the handle of the destination attachment.
	@return The error code of the operation.
	 */
	protected native int Na_getAttachmentHandle(long handle, Long result);
	
	/**
	@brief Get the action fields to submit.
	@param [out] result It will be the error code.
	@return  If getting the action fields to submit successfully, 
	it will be the array of field names for which to submit data.
	 */
	protected native String[] Na_getFields(long handle, Integer result);
	
	/**
	@brief Get the submitform action declared flags.
	@param [out] result It will be the value of the flags.
	@return The error code of the operation.
	 */
	protected native int Na_getFlags(long handle, Integer result);
	
	/**
	@brief Set the destination of a submit-form action. 
	@param [in] pFileAttachment file attachment.
	@return The error code of the operation.
	 */
	protected native int Na_setAttachmentHandle(long handle, PDFAttachment pFileAttachment);
	
	/**
	@brief Set the action fields to submit.
	@param [in] pFileArray The string array to set.
	@param [in] size The number of entries in pFileArray.
	@return The error code of the operation.
	 */
	protected native int Na_setFields(long handle, String[] pFileArray, int size);
	
	/**
	@brief Set the value of the submitform action's declared flags.
	@param [in] flag The flag to be set. Can be a combination of the SUBMITFORMFLAGS_ values.
	@return The error code of the operation.
	 */
	protected native int Na_setFlags(long handle, int flag);
	
	/**
	@brief Get the destination of a submit-form action
	@return If getting the destination of a submit-form action successfully, 
	it will be the destination attachment, or null if there is none.
    * <br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_OUT_OF_MEMORY: 			The memory is run out. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The dataHandle is null.

	 */
	public PDFAttachment  getAttachment()  throws PDFException
	{
		// This stays null when the native handle is 0 or when building the attachment fails, and
		// null is returned in both cases.
		PDFAttachment pAttachment = null;
		
		if( dataHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The native call writes the attachment handle into this Long, and a value of 0 means
		// there is no attachment.
		Long PdfAttahment = new Long(0);
		int error_code = Na_getAttachmentHandle(dataHandle, PdfAttahment);
		
		// A nonzero error code is thrown before the handle is read, so a failure is never mistaken
		// for "no attachment".
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		if(PdfAttahment.longValue() != 0){
			// A failure in createAttachment is printed and swallowed, so the caller sees null
			// instead of an exception.
			try {
				pAttachment = createAttachment(PdfAttahment);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return pAttachment;
	}
	
	/**
	@brief Get the action fields to submit.
	@return  If getting the action fields to submit successfully, 
	it will be the array of field names for which to submit data.
    * <br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.

	 */
	public String[]  getFields()  throws PDFException
	{
		if( dataHandle == 0 ) 
		{
			throw new PDFException( 9999 );
		}		
		
		// As with the reset action, the error code comes back through this Integer and the field
		// names come back as the return value.
		Integer result = new Integer(0);
		String[]  out = Na_getFields(dataHandle, result);
		if( result.intValue() != 0 )
		{
			throw new PDFException( result );
		}
		return out;    
	}
	
	/**
	@brief Get the submitform action declared flags.
	@return If getting the submitform action declared flags successfully, it will be the value of the flags.
    * <br>Otherwise, performing this api will throw a PDFException object which includes the error code.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.
	 */
	public long  getFlags()  throws PDFException
	{
	 	// Every public method starts with this zero-handle check, so no native call is made on a
	 	// released or unset handle.
	 	if( dataHandle == 0 ) 
		{
			throw new PDFException(9999);
		 }
		
		// The -1 is overwritten by the native call when it succeeds.
		Integer flag = new Integer( -1 );
		  int result = Na_getFlags(dataHandle, flag);
		  if( result!= 0 )
		  {
		   throw new PDFException(result);
		  }
		  // The int flags are widened to long to match the long SUBMITFORMFLAGS_ constants. All of
		  // those constants fit in the low bits, so none of them are lost.
		  return flag.intValue();
	}
	
	/**
	@brief Set the destination of a submit-form action. 
	@param [in] pFileAttachment file attachment.
    * <br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_PARAM: 				Input parameters is invalid, which is null. 
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.

	 */

	public void setAttachment(PDFAttachment pFileAttachment)  throws PDFException
	{
	 	if( dataHandle == 0 ) 
		{
			throw new PDFException(9999);
		}
		// A null attachment is rejected with -9 before reaching native code. Because of this,
		// setAttachment cannot be used to clear the attachment.
		if(pFileAttachment == null)
		{
			throw new PDFException(-9);			
		}
		
		// The PDFAttachment object itself is passed, not a handle, so native code reads whatever
		// it needs from the object.
		int result = Na_setAttachmentHandle(dataHandle, pFileAttachment);
		if( result != 0 )
		{
			throw new PDFException(result);
		}		
	}
	
	/**
	@brief Set the action fields to submit.
	@param [in] pFileArray The string array to set.
    * <br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_PARAM: 				Input parameters is invalid, which is null. 
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.

	 */

	public void setFields(String[]  pFileArray)  throws PDFException
	{
	 	if( dataHandle == 0 ) 
		{
			throw new PDFException(9999);	 
		}
		// A null array is rejected with -9; an empty array is passed through with a size of 0.
		if(pFileArray == null)
		{
			throw new PDFException(-9);			
		}

		int result = Na_setFields(dataHandle,pFileArray, pFileArray.length);
		if( result != 0 )
		{
			throw new PDFException(result);
		}			 
	}
	
	/**
	@brief Set the value of the submitform action's declared flags.
	@param [in] flag The flag to be set. Can be a combination of the following values:
	SUBMITFORMFLAGS_INCLUDE , SUBMITFORMFLAGS_INCLUDENOVALUEFIELDS , SUBMITFORMFLAGS_EXPORTFORMAT , SUBMITFORMFLAGS_GETMETHOD 
		, SUBMITFORMFLAGS_SUBMITCOORDINATES, SUBMITFORMFLAGS_XFDF , SUBMITFORMFLAGS_INCLUDEAPPENDSAVES, SUBMITFORMFLAGS_INCLUDEANNOTATIONS
		, SUBMITFORMFLAGS_SUBMITPDF , SUBMITFORMFLAGS_CANONICALFORMAT , SUBMITFORMFLAGS_EXCLNONUSERANNOTS , SUBMITFORMFLAGS_EXCLFKEY , SUBMITFORMFLAGS_EMBEDFORM.
    * <br>If the operation fails, a PDFException object which includes the error code is thrown.
	 * @exception PDFException e : The method execution is failed.
		 * <br>Error Code can be:
		 * <br>
		 * <br>e.getLastError() == Constants.PDFERR_UNKNOWN: 					Other unknown error are encountered, for example not enough memory. 
		 * <br>e.getLastError() == Constants.PDFERR_INVALID_HANDLE: 			The handle of current object is null.

	 */
	public void setFlags(int flag)  throws PDFException
	{
	 	// This takes an int while getFlags returns a long. Callers combining the long constants
	 	// must cast, and every constant here fits in an int.
	 	if( dataHandle == 0 ) 
		{
			throw new PDFException(9999);
		 }
		// Flag combinations go to native code unchecked. For example, setting both XFDF and
		// EXPORTFORMAT is not rejected here.
		int result = Na_setFlags(dataHandle, flag);
		if( result != 0 ) 
		{
			throw new PDFException( result);
		}
	}
}
