package cc.obnolia.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zaltero.gsdk.FsdkAndroid;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPageSize;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test config (robolectric.properties): hands the PDF SDK's native methods to the fsdk_android
 * stand-in in stubs/.
 */
public class FsdkShadows {
	@Implements(PDFLibrary.class)
	public static class Library {
		@Implementation protected int Na_initializeLibrary(int version, boolean isUnicode) { return FsdkAndroid.initializeLibrary(version, isUnicode); }
		@Implementation protected int Na_unlockLibrary(String serial, String key) { return FsdkAndroid.unlockLibrary(serial, key); }
		@Implementation protected void Na_finalizeLibrary() { FsdkAndroid.finalizeLibrary(); }
	}

	@Implements(PDFDocument.class)
	public static class Document {
		@RealObject PDFDocument doc;
		@Implementation protected static int Na_loadDoc(String path, byte[] password, Long handle) { return FsdkAndroid.loadDoc(path, password, handle); }
		@Implementation protected int Na_closeDoc() { return FsdkAndroid.closeDoc(doc.getHandle()); }
		@Implementation protected int Na_countPages(Integer count) { return FsdkAndroid.countPages(doc.getHandle(), count); }
		@Implementation protected int Na_getPage(int index, Long handle) { return FsdkAndroid.getPage(doc.getHandle(), index, handle); }
		@Implementation protected int Na_closePage(long page) { return FsdkAndroid.release(page); }
	}

	@Implements(PDFPage.class)
	public static class Page {
		@RealObject PDFPage page;
		@Implementation protected int Na_getPageSize(PDFPageSize size) { return FsdkAndroid.getPageSize(page.getHandle(), size); }
		@Implementation protected int Na_getMatrix(int x, int y, int w, int h, int rotation, Matrix m) { return FsdkAndroid.getMatrix(page.getHandle(), x, y, w, h, rotation, m); }
		@Implementation protected int Na_startParse(int flags, Long progress) { return FsdkAndroid.startParse(page.getHandle(), flags, progress); }
		@Implementation protected int Na_Render_StartPage(long context, long renderer, int flags, Long progress) { return FsdkAndroid.startRender(page.getHandle(), context, renderer, flags, progress); }
	}

	@Implements(RenderContext.class)
	public static class Context {
		@Implementation protected static int Na_create(Long handle) { return FsdkAndroid.createRenderContext(handle); }
		@Implementation protected int Na_setMatrix(long context, Matrix m) { return FsdkAndroid.setMatrix(context, m); }
		@Implementation protected int Na_release(long context) { return FsdkAndroid.release(context); }
	}

	@Implements(Renderer.class)
	public static class Render {
		@Implementation protected static int Na_createOnBitmap(Bitmap bitmap, Long handle) { return FsdkAndroid.createRenderer(bitmap, handle); }
		@Implementation protected int Na_release(long renderer) { return FsdkAndroid.release(renderer); }
	}

	@Implements(Progress.class)
	public static class Task {
		@Implementation protected int Na_continue(long progress, int pause) { return FsdkAndroid.continueProgress(progress); }
		@Implementation protected int Na_release(long progress, long doc, long annot) { return FsdkAndroid.release(progress); }
	}
}
