/*
 * Wraps one native page, identified by a long handle and a page index, and exposes its size,
 * rotation, boxes, coordinate matrices, parsing, rendering, actions and flattening. Most public
 * methods follow one pattern: throw PDFException(9999) if the handle is 0, call a protected native
 * method, and throw a PDFException carrying any nonzero code. Results are written into holder
 * objects created just before each call, such as RectF, Matrix, PDFPageSize or boxed numbers.
 * Parsing and rendering return a Progress built from the handle held by a boxed Long after the
 * native call.
 */
package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PDFPage {

	/**
	 * Rotation codes count quarter turns, so a 270 degree rotation is passed to the natives as 3.
	 */
	public static final int PAGEROTATION_0 = 0;
	public static final int PAGEROTATION_90 = 1;
	public static final int PAGEROTATION_180 = 2;
	public static final int PAGEROTATION_270 = 3;

	/**
	 * Box-type codes passed as boxType to getBox and setBox.
	 */
	public static final int PAGEBOX_MEDIABOX = 0;
	public static final int PAGEBOX_CROPBOX = 1;
	public static final int PAGEBOX_TRIMBOX = 2;
	public static final int PAGEBOX_ARTBOX = 3;
	public static final int PAGEBOX_BLEEDBOX = 4;

	/**
	 * Margin-type codes passed as marginType to calcContentBBox.
	 */
	public static final int PAGEMARGIN_CONTENTSBBOX = 0;
	public static final int PAGEMARGIN_DETECTION = 1;
	
	public static final int PAGERENDERFLAG_NORMAL				= 0x00000000;	
	public static final int PAGERENDERFLAG_QUICKDRAW			= 0x00000001;	

	/**
	 * Trigger-type codes taken by every action method, from countActions to removeAllActions.
	 */
	public static final int TRIGGER_PAGE_PO = 0;
	public static final int TRIGGER_PAGE_PC = 1;
	
	/**
	 * Flag values for startParse; the text-only flag sets the lowest bit.
	 */
	public static final int PAGEPARSEFLAG_NORMAL				= 0x00000000;	

	public static final int PAGEPARSEFLAG_TEXTONLY				= 0x00000001;	

	/**
	 * Flag values passed through by flatten.
	 */
	public static final int FLATTENFLAG_DISPLAY					= 0;	

	public static final int FLATTENFLAG_PRINT					= 1;	

	/**
	 * A value of 0 means no native page; every public method except getIndex and getHandle throws
	 * PDFException(9999) while it is 0.
	 */
	private long mPageHandle = 0;
	/**
	 * Kept on the Java side and changed only by the constructor and by a successful setIndex.
	 */
	private int mPageindex = 0;

	protected PDFPage(long handle, int index) {
		mPageHandle = handle;
		mPageindex = index;
	}

	/**
	 * The instance natives below take no page handle argument, return 0 on success, and deliver
	 * their outputs through the holder objects passed to them.
	 */
	protected native int Na_setIndex(int index);

	protected native int Na_isParsed(Boolean parsed);

	protected native int Na_getPageSize(PDFPageSize size);

	protected native int Na_setSize(float width, float height);

	protected native int Na_getRotation(@SuppressWarnings("deprecation") Integer rotation);

	protected native int Na_setRotation(int rotation);

	protected native int Na_getBox(int type, RectF box);

	protected native int Na_setBox(int type, RectF box);

	protected native int Na_calcContentBBox(int type, RectF box);

	protected native int Na_getFromPageToDevice(Matrix matrix, RectF pageBox,
			Rect deviceBox, int rotation);

	protected native int Na_getFromDeviceToPage(Matrix matrix, Rect deviceBox,
			RectF pageBox, int rotation);

	protected native int Na_getMatrix(int startX, int startY, int sizeX,
			int sizeY, int rotation, Matrix matrix);

	protected native int Na_render(Rect render_range, Matrix matrix,
			Bitmap bitmap, int renderFlags);

	/**
	 * The boxed Long is the holder for the progress handle, and the return code may be
	 * Progress.FINISHED as well as 0.
	 */
	protected native int Na_startParse(int flags, Long progress);

	protected native int Na_continueParse(long progress, int pauseTime);

	protected native int Na_closeParseProgess(long progress);

	protected native int Na_countActions(int triggerType,
			@SuppressWarnings("deprecation") Integer count);

	protected native int Na_getAction(int triggerType, int index, Long action);

	protected native int Na_setAction(int triggerType, int index,
			PDFAction action);

	protected native int Na_insertAction(int triggerType, int index,
			PDFAction action);

	protected native int Na_flatten(int flags);

	protected native int Na_removeAction(int triggerType, int index);
	protected native int Na_removeAllActions(int triggerType);

	protected native int Na_annot_GetCount(String filter, @SuppressWarnings("deprecation") Integer count);

	protected native int Na_annot_Get(String filter, int index, Long annot);

	protected native int Na_annot_GetAtPos(String filter, float posX, float posY,
			float tolerance, Long annot);

	protected native int Na_annot_GetAtDevicePos(String filter, Matrix matrix, int posX, int posY,
			float tolerance, Long annot);

	protected native int Na_annot_Add(RectF rect, String type, String filter, int index, Long annot);

	protected native int Na_annot_Remove(long annot);

	protected native int Na_loadAnnots();

	protected native int Na_unLoadAnnots();

	protected native int Na_renderContext_StartPageAnnots(long context, long progress, Long page);

	protected native int Na_Render_StartPage(long context, long renderer, int flags, Long progress);

	protected native int Na_deserializeAnnot(long data, Long annot);

	protected native int Na_serializeAnnot(long annot, long data);

	protected native int Na_formXObject_Create(Long XObject);

	protected native int Na_pathObject_Create(Long object);

	protected native int Na_textObject_Create(Long object);

	protected native int Na_imageObject_Create(Long object);

	public int getIndex() {
		return mPageindex;
	}

	public void setIndex(int index) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		int errCode = Na_setIndex(index);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		// Updated only after the native call succeeds, so a failed call leaves getIndex reporting
		// the old index.
		mPageindex = index;
	}

	/**
	 * Setting the handle to 0 makes every checked method throw PDFException(9999).
	 */
	protected void setPDFPageHandle(long handle) {
		mPageHandle = handle;
	}

	public long getHandle() {
		return mPageHandle;
	}

	public boolean isParsed() throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// The Boolean holder starts as false, and its value after a zero code is unboxed as the
		// result.
		Boolean bReturn = new Boolean(false);
		int errCode = Na_isParsed(bReturn);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return bReturn;
	}

	public PDFPageSize getSize() throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		PDFPageSize pageSize = new PDFPageSize();
		int errCode = Na_getPageSize(pageSize);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return pageSize;
	}

	public void setSize(float width, float height) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		int errCode = Na_setSize(width, height);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public int getRotation() throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		// The boxed Integer starts at 0 and is unboxed on return after a zero code.
		Integer rotation = new Integer(0);
		int errCode = Na_getRotation(rotation);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return rotation;
	}

	public void setRotation(int rotation) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		int errCode = Na_setRotation(rotation);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public RectF getBox(int boxType) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		RectF rectf = new RectF();
		// boxType picks the page box to read, for example PAGEBOX_CROPBOX as 1; the fresh RectF is
		// handed to the native call to fill.
		int errCode = Na_getBox(boxType, rectf);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return rectf;
	}

	public void setBox(int boxType, RectF rectf) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		int errCode = Na_setBox(boxType, rectf);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public RectF calcContentBBox(int marginType) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		RectF bbox = new RectF();
		// The content bounding box is delivered in a fresh RectF, with marginType choosing how it
		// is found.
		int errCode = Na_calcContentBBox(marginType, bbox);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return bbox;
	}

	public Matrix transformPageToDevice(RectF pageBox, Rect deviceBox,
			int rotation) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		// The matrix is built by the native call from pageBox, deviceBox and rotation, and
		// transformDeviceToPage asks for the opposite direction with the same inputs.
		Matrix matrix = new Matrix();
		int errCode = Na_getFromPageToDevice(matrix, pageBox, deviceBox,
				rotation);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return matrix;
	}

	public Matrix transformDeviceToPage(Rect deviceBox, RectF pageBox,
			int rotation) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		Matrix matrix = new Matrix();
		int errCode = Na_getFromDeviceToPage(matrix, deviceBox, pageBox,
				rotation);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return matrix;
	}

	public Matrix getDisplayMatrix(int startX, int startY, int sizeX,
			int sizeY, int rotation) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}
		Matrix matrix = new Matrix();
		// The device area starts at (startX, startY) and spans sizeX by sizeY; for example, 0, 0,
		// 800, 600 covers a full 800 by 600 view.
		int errCode = Na_getMatrix(startX, startY, sizeX, sizeY, rotation,
				matrix);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
		return matrix;
	}

	/**
	 * Code 2 (FINISHED) is not an error: the page is parsed at once and the returned Progress
	 * carries PROGRESS_FINISHED_HANDLE instead of a native handle.
	 */
	public Progress startParse(int flags) throws PDFException {

		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// Holder for the native progress handle.
		Long handle = new Long(0);
		int errCode = Na_startParse(flags, handle);
		// FINISHED means the page was parsed at once, with no native progress object
		if (errCode == Progress.FINISHED) {
			handle = new Long(Progress.PROGRESS_FINISHED_HANDLE);
		}

		// Any code other than 0 or FINISHED is a real failure.
		if (errCode != 0
				&& errCode != Progress.FINISHED)
			throw new PDFException(errCode);

		// On code 0 the Progress wraps the handle left in the holder by the native call.
		return new Progress(handle);
	}

	public Progress startRender(RenderContext context, Renderer renderer,
			int flags) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// Both handles are read before the native call, so a null context or renderer is rejected
		// with -9 rather than failing on getHandle.
		if (null == context || null == renderer) {
			throw new PDFException(-9);
		}

		Long handle = new Long(0);
		int errCode = Na_Render_StartPage(context.getHandle(),
				renderer.getHandle(), flags, handle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return new Progress(handle);
	}

	public int countActions(int triggerType) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// The count holder starts at 0 and is unboxed on return after a zero code.
		Integer iCount = new Integer(0);
		int errCode = Na_countActions(triggerType, iCount);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return iCount;
	}

	public PDFAction getAction(int triggerType, int index) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		Long handle = new Long(0);
		// Only the raw native handle comes back here, and it is turned into a PDFAction object
		// below.
		int errCode = Na_getAction(triggerType, index, handle);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		PDFAction action = null;
		// PDFAction.getAction is not public, so it is called through reflection
		try
		{
			// invoke is given null as the receiver, so the getAction(long) found here must be
			// static.
			Method method = PDFAction.class.getDeclaredMethod("getAction",new Class[]{long.class});
			method.setAccessible(true);
			try {
				 // Reflective failures are printed and swallowed, so in those cases the method
				 // returns null instead of throwing.
				 action = (PDFAction)method.invoke(null,new Object[]{handle});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Resets the accessibility flag after the invoke attempt, including when one of the
			// three caught exceptions occurred.
			method.setAccessible(false);
		}
		catch (SecurityException e) {
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return action;
	}

	public void setAction(int triggerType, int index, PDFAction action)
			throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// index picks the action slot within the given trigger type, and the PDFAction object
		// itself is handed to native code.
		int errCode = Na_setAction(triggerType, index, action);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public void insertAction(int triggerType, int index, PDFAction action)
			throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		int errCode = Na_insertAction(triggerType, index, action);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public void flatten(int flags) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// flags such as FLATTENFLAG_PRINT (1) are passed through without checking.
		int errCode = Na_flatten(flags);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public void removeAction(int triggerType, int index) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		int errCode = Na_removeAction(triggerType, index);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	public void removeAllActions(int triggerType) throws PDFException {
		if (0 == mPageHandle) {
			throw new PDFException(9999);
		}

		// Clears every action of one trigger type in a single native call, where removeAction
		// takes an index.
		int errCode = Na_removeAllActions(triggerType);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}
}
