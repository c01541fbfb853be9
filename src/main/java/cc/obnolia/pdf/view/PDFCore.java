package cc.obnolia.pdf.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPageSize;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

/**
 * The viewer's document: opens it through the PDF SDK and draws one page at a time into a bitmap
 * that fits the display size.
 */
public class PDFCore {

	public static class DisplayInfo {
		public int displayWidth;
		public int displayHeight;
	}

	public PDFDocument document;
	private int pageCount;
	private final DisplayInfo displayInfo = new DisplayInfo();

	public DisplayInfo getDisplayInfo() {
		return displayInfo;
	}

	public void open(String filePath) throws PDFException {
		document = PDFDocument.open(filePath, null);
	}

	public void attachDocument(PDFDocument doc) throws PDFException {
		document = doc;
		pageCount = doc.countPages();
	}

	public int getPageCount() {
		return pageCount;
	}

	public Bitmap renderPage(int index) throws PDFException {
		PDFPage page = document.getPage(index);
		try {
			finish(page.startParse(0));
			PDFPageSize size = page.getSize();
			float scale = Math.min(displayInfo.displayWidth / size.mWidth, displayInfo.displayHeight / size.mHeight);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(size.mWidth * scale)),
					Math.max(1, Math.round(size.mHeight * scale)), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			RenderContext context = RenderContext.create();
			Renderer renderer = Renderer.create(bitmap);
			try {
				context.setMatrix(page.getDisplayMatrix(0, 0, bitmap.getWidth(), bitmap.getHeight(), PDFPage.PAGEROTATION_0));
				finish(page.startRender(context, renderer, 0));
			} finally {
				renderer.release();
				context.release();
			}
			return bitmap;
		} finally {
			document.closePage(page);
		}
	}

	private static void finish(Progress progress) throws PDFException {
		try {
			while (progress.continueProgress(30) == Progress.TOBECONTINUED) {
			}
		} finally {
			progress.release();
		}
	}

	public void close() {
		if (document != null) {
			try {
				document.close();
			} catch (PDFException e) {
				e.printStackTrace();
			}
			document = null;
		}
	}
}
