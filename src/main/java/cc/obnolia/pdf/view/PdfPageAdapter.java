package cc.obnolia.pdf.view;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltero.gsdk.PDFException;

/**
 * One ImageView per page, drawn by the core when the pager asks for the page.
 */
public class PdfPageAdapter extends PagerAdapter {
	private final PDFCore core;

	public PdfPageAdapter(PDFCore core) {
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.getPageCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(container.getContext());
		try {
			view.setImageBitmap(core.renderPage(position));
		} catch (PDFException e) {
			Log.w("PdfPageAdapter", "page " + position + " not drawn: " + e.getLastException());
		}
		view.setOnClickListener(((PDFViewPager) container).getController());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
