package cc.obnolia.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cc.obnolia.pdf.ZalteroRDK2Activity;

/**
 * Shows the core's document one page per screen. The subclass builds the page adapter and the
 * scroll listener in setupViewer.
 */
public abstract class PDFViewPager extends ViewPager {

	/**
	 * Ties the viewer to its activity: a tap on a page shows the push panel, and a page change sends
	 * that page's coordinates to the PC.
	 */
	public static class Controller implements View.OnClickListener {
		private Activity activity;

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity != null && !ZalteroRDK2Activity.panelShown) {
				((ZalteroRDK2Activity) activity).setPanelVisible(true);
			}
		}

		/** Pages are shown whole, so the page's top left corner, offset 0, is what the PC goes to. */
		void pageChanged(int page) {
			if (activity != null) {
				((ZalteroRDK2Activity) activity).sendCoordinates(page, 0);
			}
		}
	}

	protected PDFCore core;
	private final Controller controller = new Controller();

	public PDFViewPager(Context context) {
		super(context);
	}

	public PDFViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract boolean setupViewer();

	public void initialize() {
		core = new PDFCore();
	}

	public void showDocument() {
		setupViewer();
	}

	/** Builds the pages again for the new display size and stays on the same page. */
	public void refreshLayout() {
		int page = getCurrentItem();
		setupViewer();
		setCurrentItem(page, false);
	}

	public Controller getController() {
		return controller;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		if (listener instanceof PdfScrollListener) {
			((PdfScrollListener) listener).controller = controller;
		}
		super.setOnPageChangeListener(listener);
	}
}
