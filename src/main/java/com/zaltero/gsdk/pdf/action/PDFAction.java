/*
 * Creates and inspects PDF actions whose data lives in native code and is reached through a long
 * handle. Each create method rejects missing required arguments with -9 and asks Na_newAction to
 * allocate an action of one type code. It then wraps the handle in the matching subclass and
 * passes the arguments to that subclass's setters, and any nonzero native return becomes a
 * PDFException. getAction works the other way, reading the type of an existing handle to pick the
 * subclass. Subclasses share dataHandle and actionType, and release zeroes both, after which the
 * subclass accessors shown here refuse to run.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Action type in pdf document
 *
 */
public class PDFAction {

	/**
	 * Unsupported action.
	 * */
	public static final int ACTION_UNSUPPORTED = 0;

	/**
	 * Goto action.
	 * */
	public static final int ACTION_GOTO = 1;

	/**
	 * Remote goto action.
	 * */
	public static final int ACTION_REMOTEGOTO = 2;

	/**
	 * Embedded goto action.
	 * */
	public static final int ACTION_EMBEDDEDGOTO = 3;

	/**
	 * Uri action.
	 * */
	public static final int ACTION_URI = 4;

	/**
	 * Launch action.
	 * */
	public static final int ACTION_LAUNCH = 5;

	/**
	 * Javascript action.
	 * */
	public static final int ACTION_JAVASCRIPT = 6;

	/**
	 * Hide action.
	 * */
	public static final int ACTION_HIDE = 7;

	/**
	 * Named action.
	 * */
	public static final int ACTION_NAMED = 8;

	/**
	 * Submit-form action.
	 * */
	public static final int ACTION_SUBMITFORM = 9;

	/**
	 * Reset-form action.
	 * */
	public static final int ACTION_RESETFORM = 10;

	/**
	 * Import-data action.
	 * */
	public static final int ACTION_IMPORTDATA = 11;

	/**
	 * Rendition action.
	 * */
	public static final int ACTION_RENDITION = 12;

	/**
	 * Returns a status code, 0 on success; the type itself is read back from the Integer passed
	 * in, so the native side must store into that object.
	 */
	protected native static int Na_getActionType(long actionHandle, Integer actionType);

	/**
	 * Allocates a native action of the given type code and stores its handle into the Long passed
	 * in; a nonzero return is an error code.
	 */
	protected native static int Na_newAction(int actionType, Long dataHandle);

	/**
	 * A null destination fails with -9 before any native allocation; otherwise the destination is
	 * written into the new action through setDestination.
	 */
	public static PDFAction createGotoAction(PDFDestination destination)
			throws PDFException {

		if (destination == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		// Holder for the handle written by Na_newAction; the same object is then unboxed into the
		// subclass constructor.
		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_GOTO, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		// The subclass constructor replaces actionType, so getType on the result reports
		// ACTION_GOTO.
		action = new PDFGotoAction(dataHandle);
		((PDFGotoAction) action).setDestination(destination);

		return action;
	}

	/**
	 * fields is not checked here; a null array reaches setFields, which throws -9 after the native
	 * action has been allocated.
	 */
	public static PDFAction createHideAction(String[] fields, boolean hide)
			throws PDFException {

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_HIDE, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFHideAction(dataHandle);
		((PDFHideAction) action).setFields(fields);
		((PDFHideAction) action).setHide(hide);

		return action;
	}

	/**
	 * An import-data action needs an attachment, so null is rejected with -9 before allocation.
	 */
	public static PDFAction createImportDataAction(PDFAttachment attachment)
			throws PDFException {

		if (attachment == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_IMPORTDATA, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFImportDataAction(dataHandle);
		((PDFImportDataAction) action).setAttachment(attachment);

		return action;
	}

	/**
	 * Only null is rejected; an empty script string is passed to setJavascript as is.
	 */
	public static PDFAction createJavascriptAction(String javascript)
			throws PDFException {

		if (javascript == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_JAVASCRIPT, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFJavascriptAction(dataHandle);
		((PDFJavascriptAction) action).setJavascript(javascript);

		return action;
	}

	/**
	 * Only fileName is required; defaultPath, operation and parameters are not checked here and go
	 * to their setters unchanged, in the order below.
	 */
	public static PDFAction createLaunchAction(String fileName,
			String defaultPath, String operation, String parameters,
			boolean newWindow) throws PDFException {

		if (fileName == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_LAUNCH, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFLaunchAction(dataHandle);
		((PDFLaunchAction) action).setFileName(fileName);
		((PDFLaunchAction) action).setDefaultPath(defaultPath);
		((PDFLaunchAction) action).setOperation(operation);
		((PDFLaunchAction) action).setParameters(parameters);
		((PDFLaunchAction) action).setNewWindow(newWindow);

		return action;
	}

	public static PDFAction createNamedAction(String name) throws PDFException {

		if (name == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_NAMED, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFNamedAction(dataHandle);
		((PDFNamedAction) action).setName(name);

		return action;
	}

	/**
	 * Both the file name and the destination must be non-null; the destination is set before the
	 * file name.
	 */
	public static PDFAction createRemoteGotoAction(String fileName,
			PDFDestination destination) throws PDFException {

		if (fileName == null || destination == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_REMOTEGOTO, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFRemoteGotoAction(dataHandle);
		((PDFRemoteGotoAction) action).setDestination(destination);
		((PDFRemoteGotoAction) action).setFileName(fileName);

		return action;
	}

	/**
	 * Same as the overload above, but the target is a named destination set through setDestName
	 * instead of a PDFDestination.
	 */
	public static PDFAction createRemoteGotoAction(String fileName,
			String destName) throws PDFException {

		if (fileName == null || destName == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_REMOTEGOTO, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFRemoteGotoAction(dataHandle);
		((PDFRemoteGotoAction) action).setDestName(destName);
		((PDFRemoteGotoAction) action).setFileName(fileName);

		return action;
	}

	/**
	 * flags is passed through unchecked; only a null fields array is rejected, while an empty
	 * array is not rejected here.
	 */
	public static PDFAction createResetFormAction(int flags, String[] fields)
			throws PDFException {

		if (fields == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_RESETFORM, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFResetFormAction(dataHandle);
		((PDFResetFormAction) action).setFields(fields);
		((PDFResetFormAction) action).setFlags(flags);

		return action;
	}

	/**
	 * Both fields and attachment are required; the values are applied in the order fields, flags,
	 * attachment.
	 */
	public static PDFAction createSubmitFormAction(int flags, String[] fields,
			PDFAttachment attachment) throws PDFException {

		if (fields == null || attachment == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_SUBMITFORM, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFSubmitFormAction(dataHandle);
		((PDFSubmitFormAction) action).setFields(fields);
		((PDFSubmitFormAction) action).setFlags(flags);
		((PDFSubmitFormAction) action).setAttachment(attachment);

		return action;
	}

	/**
	 * Only a null url is rejected; mapMousePos is applied after the URL.
	 */
	public static PDFAction createURIAction(String url, boolean mapMousePos)
			throws PDFException {

		if (url == null) {
			throw new PDFException(-9);
		}

		PDFAction action = null;

		Long dataHandle = new java.lang.Long(0);
		int ret = Na_newAction(ACTION_URI, dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		action = new PDFURIAction(dataHandle);
		((PDFURIAction) action).setURL(url);
		((PDFURIAction) action).setMapMousePos(mapMousePos);

		return action;
	}

	/**
	 * Wraps an existing native action handle in the subclass that matches its native type code;
	 * for example a type of 7 yields a PDFHideAction sharing the given handle. Types 3 and 12
	 * leave action as null, so null is returned, and any other code outside 1 to 12, including 0,
	 * throws -15.
	 */
	private static PDFAction getAction(long actionHandle) throws PDFException {

		PDFAction action = null;

		Integer actionType = new java.lang.Integer(0);
		int ret = Na_getActionType(actionHandle, actionType);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		switch (actionType.intValue()) {
		case ACTION_GOTO:
			action = new PDFGotoAction(actionHandle);
			break;
		case ACTION_REMOTEGOTO:
			action = new PDFRemoteGotoAction(actionHandle);
			break;
		case ACTION_URI:
			action = new PDFURIAction(actionHandle);
			break;
		case ACTION_LAUNCH:
			action = new PDFLaunchAction(actionHandle);
			break;
		case ACTION_JAVASCRIPT:
			action = new PDFJavascriptAction(actionHandle);
			break;
		case ACTION_HIDE:
			action = new PDFHideAction(actionHandle);
			break;
		case ACTION_NAMED:
			action = new PDFNamedAction(actionHandle);
			break;
		case ACTION_SUBMITFORM:
			action = new PDFSubmitFormAction(actionHandle);
			break;
		case ACTION_RESETFORM:
			action = new PDFResetFormAction(actionHandle);
			break;
		case ACTION_IMPORTDATA:
			action = new PDFImportDataAction(actionHandle);
			break;
		case ACTION_EMBEDDEDGOTO:
			break;
		case ACTION_RENDITION:
			break;
		default:
			throw new PDFException(-15);
		}

		return action;
	}

	/**
	 * Constructor
	 * */
	protected PDFAction(long actionHandle) {
		// Each subclass constructor shown here calls this first and then replaces
		// ACTION_UNSUPPORTED with its own type code.
		this.dataHandle = actionHandle;
		this.actionType = ACTION_UNSUPPORTED;
	}

	/**
	 * Frees the native action behind the handle; returns 0 on success.
	 */
	protected native int Na_release(long dataHandle);

	/**
	 * Builds a PDFAttachment around a native attachment handle by calling its long-taking
	 * constructor through reflection, with setAccessible letting this run even when that
	 * constructor is not public. Reflection failures propagate as checked exceptions; the callers
	 * shown here catch them and return null.
	 */
	protected PDFAttachment createAttachment(long attachHandle)
			throws IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {

		Constructor<PDFAttachment> con = PDFAttachment.class
				.getDeclaredConstructor(long.class);
		con.setAccessible(true);

		PDFAttachment attachment = con.newInstance(attachHandle);

		// Accessibility is switched back off once the instance exists.
		con.setAccessible(false);

		return attachment;
	}

	/**
	 * Returns 0 once release has succeeded.
	 */
	public long getHandle() {
		return dataHandle;
	}

	/**
	 * One of the ACTION_ constants, or 0 after release.
	 */
	public int getType() {
		return actionType;
	}

	/**
	 * If Na_release reports an error, the exception leaves both fields untouched. On success both
	 * are zeroed, so later calls to the subclass accessors fail with 9999.
	 */
	public void release() throws PDFException {
		int ret = Na_release(dataHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		actionType = 0;
		dataHandle = 0;
	}

	/**
	 * Set to ACTION_UNSUPPORTED by the base constructor and overwritten with a subclass's own code
	 * by its constructor.
	 */
	protected int actionType;

	/**
	 * Point to a opaque C data structure
	 * */
	protected long dataHandle;
}
