package cc.obnolia.pdf.view;

import android.support.v4.view.ViewPager;

/**
 * Reports each page the viewer turns to; PDFViewPager hands it its controller when it is set.
 */
public class PdfScrollListener extends ViewPager.SimpleOnPageChangeListener {
	PDFViewPager.Controller controller;

	@Override
	public void onPageSelected(int position) {
		if (controller != null) {
			controller.pageChanged(position);
		}
	}
}
