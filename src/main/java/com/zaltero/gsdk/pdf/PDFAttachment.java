package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * @ingroup pdf
 * @brief A file attachment of a PDF document.
 */
public class PDFAttachment
{
	/**
	 * A handle of 0 means the attachment was never created or has been released; every method then
	 * throws ERRCODE_INVALIDHANDLE.
	 */
	private long mAttachmentHandle = 0;
	/** The handle of the file set by setFile. */
	protected long mFileHandle = 0;
	/** A constructor.*/
	private PDFAttachment(long attachmentHandle)
	{
		mAttachmentHandle = attachmentHandle;	
	}
	/**
	 * @brief Create the attachment.
	 * @param doc: [in] The PDF document.
	 * @return The PDF attachment.
	 */
	public static PDFAttachment create(PDFDocument doc) throws PDFException
	{
		if(doc == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// The native call fills in the handle; it is unboxed when passed to the constructor.
		Long attachmentHandle = new Long(0);
		int errCode = Na_create(doc.getHandle(),attachmentHandle);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return new PDFAttachment(attachmentHandle);
	}
	/**
	 * @brief Get the checksum.
	 * @return The checksum bytes as unsigned values.
	 */
	public int[] getCheckSum() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// Na_getCheckSum reports its status through this Integer rather than through its return
		// value.
		Integer errCode = new Integer(0);
		byte[] checkSum = Na_getCheckSum(mAttachmentHandle,errCode);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		// Java bytes are signed, so negative bytes are masked to 0..255. For example, byte -1
		// becomes 255 and byte 127 stays 127.
		int[] ck = new int[checkSum.length];
		for(int i=0;i<checkSum.length;i++)
		{
			if(checkSum[i] < 0)
			{
				ck[i] =checkSum[i] & 0xff;
			}
			else
			{
				ck[i] =(int) checkSum[i];
			}
		}
		return ck;
	}
	/**
	 * @brief Get creation date/time of attachment.
	 * @return The creation date/time of attachment.
	 */
	public DateTime getCreationDateTime() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		// The native call fills this object; if it fails, the 1970-01-01 defaults are not
		// returned, because an exception is thrown.
		DateTime dt = new DateTime();
		int errCode = Na_getCreationDateTime(mAttachmentHandle,dt);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return dt;
	}
	/**
	 * @brief Get the descriptive text for attachment.
	 * @return The descriptive text for attachment.
	 */
	public String getDescription() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Integer errCode = new Integer(0);
		String description = Na_getDescription(mAttachmentHandle,errCode);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return description;
	}
	/**
	 * @brief Get the file name of attachment.
	 * @return Filename string.
	 */
	public String getFileName() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Integer errCode = new Integer(0);
		String filename = Na_getFileName(mAttachmentHandle,errCode);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return filename;
	}
	/**
	 * @brief Get the last modified date/time of attachment.
	 * @return The last modified date/time of attachment.
	 */
	public DateTime getModifiedDateTime() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		DateTime dt = new DateTime();
		int errCode = Na_getModifiedDateTime(mAttachmentHandle,dt);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return dt;
	}
	/**
	 * @brief Get the size of attachment.
	 * @return The size of attachment.
	 */
	public long getSize() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Long size = new Long(0);
		int errCode = Na_getSize(mAttachmentHandle,size);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return size.longValue();
	}
	/**
	 * @brief Get whether attachment data is embedded within this document or not.
	 * @return Whether attachment embedded .
	 */
	public boolean isEmbedded() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Boolean isEmbedded = new Boolean(false);
		int errCode = Na_isEmbedded(mAttachmentHandle,isEmbedded);
		if(errCode != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(errCode);
		}
		return isEmbedded.booleanValue();
	}
	/**
	 * @brief Release the attachment and its file handle.
	 */
	public void release() throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The file handle set by setFile is released together with the attachment.
		int ret = Na_release(mAttachmentHandle,mFileHandle);
		if(ret != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(ret);
		}
		// Both handles are cleared only after native success. After that, every call, including a
		// second release, throws ERRCODE_INVALIDHANDLE.
		mAttachmentHandle = 0;
		mFileHandle = 0;
	}
	/**
	 * @brief Set the checksum.
	 * @param checkSum: [in] The checksum bytes.
	 */
	public void setCheckSum(int[] checkSum) throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(checkSum == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		// Each int is narrowed to its low 8 bits, so 255 is sent as byte -1; this mirrors
		// getCheckSum. An empty array is passed through as it is.
		byte[] ck = new byte[checkSum.length];
		for(int i=0;i<ck.length;i++)
		{
			ck[i] = (byte)checkSum[i];
		}
		int status = Na_setCheckSum(mAttachmentHandle,ck);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
	}
	/**
	 * @brief Set creation date/time of attachment.
	 * @param dt: [in] Creation date/time of attachment.
	 */
	public void setCreationDateTime(DateTime dt) throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(dt == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int status = Na_setCreationDateTime(mAttachmentHandle,dt);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
	}
	/**
	 * @brief The text description of attachment.
	 * @param description: [in] The descriptive text for attachment.
	 */
	public void setDescription(String description) throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int status = Na_setDescription(mAttachmentHandle,description);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
	}
	/**
	 * @brief Set the file, which is the associated attached file.
	 * @param filePath: [in] Path for the associated attached file.
	 */
	public void setFile(String filePath) throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// The file handle is stored only when the call succeeds. On failure, any previous handle
		// is kept.
		Long fileHandle = new Long(0);
		int status = Na_setFile(mAttachmentHandle, filePath, fileHandle);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
		mFileHandle = fileHandle;
	}
	
	protected void setFileHandle(long fileHandle)
	{
		mFileHandle = fileHandle;
	}

	/**
	 * @brief Set the file name of attachment.
	 * @param filename: [in] The file name.
	 * @param keepExtension: [in] Whether keep the extension name or not.
	 */
	public void setFileName(String filename,boolean keepExtension) throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int status = Na_setFileName(mAttachmentHandle,filename,keepExtension);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
	}
	/**
	 * @brief Set the last modified date/time of attachment.
	 * @param dt: [in] The last modified date/time of attachment.
	 */
	public void setModifiedDateTime(DateTime dt)throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		if(dt == null)
		{
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
		int status = Na_setModifiedDateTime(mAttachmentHandle,dt);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
	}
	/**
	 * @brief Write the attachment data to the specified file.
	 * @param filePath: [in] Path and filename.
	 */
	public void writeToFile(String filePath) throws PDFException
	{
		if(mAttachmentHandle == 0)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		int status = Na_writeToFile(mAttachmentHandle,filePath);
		if(status != PDFException.ERRCODE_SUCCESS)
		{
			throw new PDFException(status);
		}
	}
	/**
	 * Static, because it runs before any instance exists; it fills in the Long with the new
	 * handle.
	 */
	native protected static int Na_create(long doc, Long attachment);
	
	native protected byte[] Na_getCheckSum(long atttachmentHandle,Integer errCode );
	
	native protected int Na_getCreationDateTime(long attachmentHandle, DateTime dt);
	
	native protected String Na_getDescription(long attachmentHandle,Integer errCode);
	
	native protected String Na_getFileName(long attachmentHandle,Integer errCode);
	
	native protected int Na_getModifiedDateTime(long attachmentHandle, DateTime dt);	
	
	native protected int Na_getSize(long attachmentHandle,Long size);
	
	native protected int Na_isEmbedded(long attachmentHandle,Boolean isEmbedded);
	
	native protected int Na_release(long attachmentHandle,long fileHandle);
	
	native protected int Na_setCheckSum(long attachmentHandle, byte[] checkSum);
	
	native protected int Na_setCreationDateTime(long attachmentHandle, DateTime dt);
	
	native protected int Na_setDescription(long attachmentHandle, String description);
	
	native protected int Na_setFile(long attachmentHandle, String filePath, Long fileHandle);
	
	native protected int Na_setFileName(long attachmentHandle, String filename, boolean keepExtension);
	
	native protected int Na_setModifiedDateTime(long attachmentHandle, DateTime dt);
	
	native protected int Na_writeToFile(long attachmentHandle, String filePath);
}
