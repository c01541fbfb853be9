package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * Class to execute and control all progressive iterations. 
 * @remark A progressive transaction is designed to complete in multiple steps.<br> After starting the first step, the method <code>Progress::continueProgress</code> needs to be called repeatedly. <code>Progress::getPercent</code> reports how far the transaction has advanced. A <code>Progress</code> object needs to be released manually by calling its <code>Progress::release</code> method. 
 */
public class Progress {
	/** @brief Make the progressive operation to be continued. */
	public static final int TOBECONTINUED = 1;
	/** @brief Make the progressive completed. */
	public static final int FINISHED = 2;
	/** @brief Notify the progress to rollback to the previous state before last pause. */
	public static final int ROLLBACK = 3;

	/**
	 * Constructor for <code>Progress</code> class. 
	 * 
	 * @param progress A progressive transaction handle.
	 */
	public Progress(long progress) {
		// A handle of 0 makes continueProgress and getPercent throw 9999. PROGRESS_FINISHED_HANDLE
		// marks a task that is already complete.
		mProgressHandle = progress;
	}

	/**
	 * Constructor for <code>Progress</code> class. 
	 * 
	 * @param progress A progressive transaction handle.
	 * @param document PDF document handle.
	 */
	public Progress(long progress, long document) {
		// The document handle is passed back to native code on release.
		mProgressHandle = progress;
		mFileHandle = document;
	}

	/**
	 * Takes the document and annotation handles along with the progress handle, and either may be
	 * 0.
	 */
	protected native int Na_release(long progress, long document, long annot);

	/**
	 * Returns a status, TOBECONTINUED or FINISHED, or any other value, which is treated as an
	 * error code.
	 */
	protected native int Na_continue(long progress, int pause);

	protected native int Na_getPercent(long progress, Integer pCur);

	/**
	 * Continue the progressive operation with specified action.
	 * 
	 * @param pause Flag to manage the progressive operation.
	 * @return Progress status.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for failed to continue the current progress.</li>
	 * </ul>
	 * @see #release   Releases the resources of a progressive transaction.
	 */
	public int continueProgress(int pause) throws PDFException  {
		// A zero handle means the object was released or created empty.
		if (mProgressHandle == 0)
			throw new PDFException(9999);
		// The sentinel handle has no native object behind it, so this reports FINISHED without
		// calling native code.
		if (mProgressHandle == PROGRESS_FINISHED_HANDLE) {
			int ret = FINISHED;
			return ret;
		} else {
			// Keep calling this while it returns TOBECONTINUED. Any value other than 1 or 2,
			// including ROLLBACK (3), is thrown as an exception.
			int lt = Na_continue(mProgressHandle, pause);
			if( lt == TOBECONTINUED || lt == FINISHED ){
				return lt;
			} else {
				throw new PDFException(lt);
			}
		}
	}

	/**
	 * Retrieve current progress percentage.
	 * 
	 * @return The progress percentage. Usually it is a value between 0 and 100.
	 * @throws PDFException
	 * <ul>
	 *	<li>9999 meaning that the class object is not created. Other exception for failed to get progress of expected transaction.</li>
	 * </ul>
	 */
	public int getPercent() throws PDFException {
		if (mProgressHandle == 0)
			throw new PDFException(9999);
		// The sentinel means the task is already complete, so this reports 100 without a native
		// call.
		if (mProgressHandle == PROGRESS_FINISHED_HANDLE) {
			int ret = 100;
			return ret;
		}
		Integer percent = new Integer(0);
		int ret = Na_getPercent(mProgressHandle, percent);
		if (ret != 0)
			throw new PDFException(ret);
		return percent;
	}

	/**
	 * Terminate the progressive transaction and release all resources.
	 */
	public void release() {
		// Skips the native call for 0 and for the sentinel, since neither refers to a native
		// object. This method never throws, and it is safe to call repeatedly.
		if ((mProgressHandle != 0)
				&& (mProgressHandle != PROGRESS_FINISHED_HANDLE))
			Na_release(mProgressHandle, mFileHandle, mAnnotHandle);
		// All three handles are cleared even if the native release failed, so that native failure
		// is not visible to callers.
		mProgressHandle = 0;
		mFileHandle = 0;
		mAnnotHandle = 0;
	}

	/**
	 * The annotation handle is passed to Na_release together with the progress and document
	 * handles.
	 */
	protected void setAnnotHandle(long annot) {
		mAnnotHandle = annot;
	}

	/**
	 * -1 cannot be a real handle here and marks an operation that completed without a native
	 * progress object.
	 */
	protected final static long PROGRESS_FINISHED_HANDLE = -1;
	private long mProgressHandle = 0;
	private long mFileHandle = 0;
	private long mAnnotHandle = 0;
}
