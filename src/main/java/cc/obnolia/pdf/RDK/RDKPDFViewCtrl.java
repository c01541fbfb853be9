/*
 * Wraps a pager view so a caller can open a PDF file through the inherited core object, then
 * attach a page adapter and page-change listener built on that core. openDocument runs before
 * setupViewer in the expected flow, since the adapter is constructed from core's state at setup
 * time. updateDisplaySize can be called again later to refresh the stored screen size.
 */
package cc.obnolia.pdf.RDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import cc.obnolia.pdf.view.PDFViewPager;
import cc.obnolia.pdf.view.PdfPageAdapter;
import cc.obnolia.pdf.view.PdfScrollListener;

import com.zaltero.gsdk.PDFException;

public class RDKPDFViewCtrl extends PDFViewPager {
	private PdfPageAdapter pageAdapter = null;
	private PdfScrollListener scrollListener = null;
	private Context context = null;

	public RDKPDFViewCtrl(Context context) {
		super(context);
		this.context = context;
	}

	public RDKPDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final PdfPageAdapter getPageAdapter() {
		return pageAdapter;
	}

	public final void openDocument(String filePath) throws PDFException {
		core.open(filePath);
		core.attachDocument(core.document);
	}

	/**
	 * Each call builds a new adapter and listener, replacing any earlier ones, then records the
	 * display size; it always returns true.
	 */
	public final boolean setupViewer() {
		pageAdapter = new PdfPageAdapter(core);
		setAdapter(pageAdapter);

		scrollListener = new PdfScrollListener();
		setOnPageChangeListener(scrollListener);

		updateDisplaySize();
		return true;
	}

	public final void updateDisplaySize() {
		// Uses the application context kept by the constructor and copies the default display's
		// pixel width and height into core's display info.
		WindowManager win = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		core.getDisplayInfo().displayWidth = win.getDefaultDisplay().getWidth();
		core.getDisplayInfo().displayHeight = win.getDefaultDisplay().getHeight();
	}

	/**
	 * Returns 0 whether or not core was null.
	 */
	public final int closeDocument() {
		if (core != null) {
			core.close();

		}
		return 0;
	}
}
