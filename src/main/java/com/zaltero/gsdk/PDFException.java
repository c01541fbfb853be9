package com.zaltero.gsdk;

import android.util.Log;

/**
 * @ingroup basic
 * @brief for exception handling
 */
public class PDFException extends Exception
{
	/**
	 * Library calls return 0 on success and a negative code on failure.
	 */
	public static final int ERRCODE_SUCCESS = 0;
	public static final int ERRCODE_ERROR = -1;
	public static final int ERRCODE_INVALIDMANAGER = -2;
	public static final int ERRCODE_INVALIDMODULE = -3;
	public static final int ERRCODE_UNRECOVERABLE = -4;	
	public static final int ERRCODE_OUTOFMEMORY = -5;
	public static final int ERRCODE_PASSWORD = -6;
	public static final int ERRCODE_FORMAT = -7;
	public static final int ERRCODE_FILE = -8;
	public static final int ERRCODE_PARAM = -9;
	public static final int ERRCODE_INVALIDLICENSE = -10;
	public static final int ERRCODE_HANDLER = -11;		
	public static final int ERRCODE_UNKNOWNSECURITYHANDLER = -12;
	public static final int ERRCODE_INVALIDCERTIFICATE = -13;						
	public static final int ERRCODE_NOTFOUND = -14;
	public static final int ERRCODE_INVALIDTYPE = -15;
	public static final int ERRCODE_UNSUPPORTED = -16;
	public static final int ERRCODE_NOTPARSED = -17;	
	public static final int ERRCODE_UNKNOWNSTATE = -18;
	public static final int ERRCODE_BUFFEROVERFLOW = -19;
	public static final int ERRCODE_CONFLICT = -20;
	public static final int ERRCODE_DATANOTREADY = -21;
	public static final int ERRCODE_MEMORYREBUILT = -22;	
	/** 
	 * @var 
	 * ERRCODE_INVALIDHANDLE is reported when an API is called without a valid handle or handler. 
	 */
	public static final int ERRCODE_INVALIDHANDLE = 9999;
	
	private int exception = ERRCODE_SUCCESS;
	
	/**
	 * @brief The Constructor
	 * @param except : [in] The error code: see values defined. 
	 */
	public PDFException(int except)
	{
		// Every construction writes the code to the info log, including codes raised by Java-side
		// checks.
		exception = except;
		Log.i("library err code=", String.valueOf(exception));
	}
	/**
	 * @brief get the exception value
	 * @return int value
	 */
	public int getLastException()
	{
		return exception;
	}
}
