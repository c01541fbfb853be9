/*
 * Stand-in for the SDK's native library fsdk_android (a PDF renderer that can't be had here). It
 * answers the native calls that the viewer makes, one static method per native, and hands the page
 * work (open, page count, page size, drawing into the Bitmap) to PDFBox. Handles are numbers it
 * hands out itself. There is no licence to check here, so unlock always refuses. The host (the
 * Robolectric test config) routes the SDK's native methods to these methods.
 */
package com.zaltero.gsdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zaltero.gsdk.pdf.PDFPageSize;
import com.zaltero.gsdk.pdf.Progress;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class FsdkAndroid {
	private static long lastHandle;
	private static final Map<Long, Object> objects = Collections.synchronizedMap(new HashMap<Long, Object>());

	private static final class Page {
		final PDDocument doc;
		final int index;

		Page(PDDocument doc, int index) {
			this.doc = doc;
			this.index = index;
		}
	}

	private FsdkAndroid() {
	}

	public static int initializeLibrary(int memorySize, boolean isUnicode) {
		return PDFException.ERRCODE_SUCCESS;
	}

	public static int unlockLibrary(String serial, String key) {
		return PDFException.ERRCODE_INVALIDLICENSE;
	}

	public static void finalizeLibrary() {
		objects.clear();
	}

	public static int loadDoc(String filePath, byte[] password, Long handle) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return PDFException.ERRCODE_FILE;
		}
		try {
			PDDocument doc = Loader.loadPDF(file, password == null ? "" : new String(password, "UTF-8"));
			setBox(handle, add(doc));
			return PDFException.ERRCODE_SUCCESS;
		} catch (InvalidPasswordException e) {
			return PDFException.ERRCODE_PASSWORD;
		} catch (IOException e) {
			return PDFException.ERRCODE_FORMAT;
		}
	}

	public static int closeDoc(long doc) {
		try {
			((PDDocument) objects.remove(doc)).close();
			return PDFException.ERRCODE_SUCCESS;
		} catch (IOException e) {
			return PDFException.ERRCODE_ERROR;
		}
	}

	public static int countPages(long doc, Integer count) {
		setBox(count, ((PDDocument) objects.get(doc)).getNumberOfPages());
		return PDFException.ERRCODE_SUCCESS;
	}

	public static int getPage(long doc, int index, Long handle) {
		PDDocument d = (PDDocument) objects.get(doc);
		if (index < 0 || index >= d.getNumberOfPages()) {
			return PDFException.ERRCODE_PARAM;
		}
		setBox(handle, add(new Page(d, index)));
		return PDFException.ERRCODE_SUCCESS;
	}

	/** Page handles, render contexts, renderers and progresses all go through here. */
	public static int release(long handle) {
		return objects.remove(handle) == null ? PDFException.ERRCODE_INVALIDHANDLE : PDFException.ERRCODE_SUCCESS;
	}

	public static int getPageSize(long page, PDFPageSize size) {
		PDRectangle box = cropBox(page);
		size.mWidth = box.getWidth();
		size.mHeight = box.getHeight();
		return PDFException.ERRCODE_SUCCESS;
	}

	/** Maps page space (points, origin bottom left) onto the device rectangle given; rotation 0 only. */
	public static int getMatrix(long page, int startX, int startY, int sizeX, int sizeY, int rotation, Matrix matrix) {
		if (rotation != 0) {
			return PDFException.ERRCODE_UNSUPPORTED;
		}
		PDRectangle box = cropBox(page);
		matrix.setValues(new float[] { sizeX / box.getWidth(), 0, startX - box.getLowerLeftX() * sizeX / box.getWidth(),
				0, -sizeY / box.getHeight(), startY + sizeY + box.getLowerLeftY() * sizeY / box.getHeight(), 0, 0, 1 });
		return PDFException.ERRCODE_SUCCESS;
	}

	/** PDFBox parses a page when it draws it, so parsing is finished at once. */
	public static int startParse(long page, int flags, Long progress) {
		setBox(progress, add(Integer.valueOf(Progress.FINISHED)));
		return PDFException.ERRCODE_SUCCESS;
	}

	public static int createRenderContext(Long handle) {
		setBox(handle, add(new Matrix()));
		return PDFException.ERRCODE_SUCCESS;
	}

	public static int setMatrix(long context, Matrix matrix) {
		if (matrix == null) {
			return PDFException.ERRCODE_PARAM;
		}
		((Matrix) objects.get(context)).set(matrix);
		return PDFException.ERRCODE_SUCCESS;
	}

	public static int createRenderer(Bitmap bitmap, Long handle) {
		setBox(handle, add(bitmap));
		return PDFException.ERRCODE_SUCCESS;
	}

	/** Starts drawing the page; the drawing itself is done by the first continueProgress. */
	public static int startRender(long page, long context, long renderer, int flags, Long progress) {
		setBox(progress, add(new Object[] { objects.get(page), objects.get(context), objects.get(renderer) }));
		return PDFException.ERRCODE_SUCCESS;
	}

	public static int continueProgress(long progress) {
		Object task = objects.get(progress);
		if (task instanceof Object[]) {
			Object[] render = (Object[]) task;
			try {
				draw((Page) render[0], (Matrix) render[1], (Bitmap) render[2]);
			} catch (IOException e) {
				return PDFException.ERRCODE_FORMAT;
			}
			objects.put(progress, Integer.valueOf(Progress.FINISHED));
		}
		return Progress.FINISHED;
	}

	/** Draws the page over the bitmap's pixels through the context's page-to-device matrix. */
	private static void draw(Page page, Matrix matrix, Bitmap bitmap) throws IOException {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		float[] v = new float[9];
		matrix.getValues(v);
		PDRectangle box = page.doc.getPage(page.index).getCropBox();
		Graphics2D g = image.createGraphics();
		// PDFBox clears the page area with the background colour first: the paper is white.
		g.setBackground(java.awt.Color.WHITE);
		// PDFBox draws with the origin at the box's top left, y going down.
		g.transform(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
				v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
		g.transform(new AffineTransform(1, 0, 0, -1, box.getLowerLeftX(), box.getUpperRightY()));
		new PDFRenderer(page.doc).renderPageToGraphics(page.index, g);
		g.dispose();
		image.getRGB(0, 0, w, h, pixels, 0, w);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	private static PDRectangle cropBox(long page) {
		Page p = (Page) objects.get(page);
		return p.doc.getPage(p.index).getCropBox();
	}

	private static synchronized long add(Object object) {
		objects.put(++lastHandle, object);
		return lastHandle;
	}

	/** The native side writes its results into the boxed Long or Integer that the SDK passes in. */
	private static void setBox(Number box, long value) {
		try {
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
			long offset = unsafe.objectFieldOffset(box.getClass().getDeclaredField("value"));
			if (box instanceof Long) {
				unsafe.putLong(box, offset, value);
			} else {
				unsafe.putInt(box, offset, (int) value);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
