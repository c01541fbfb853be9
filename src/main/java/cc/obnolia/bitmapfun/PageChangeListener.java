/*
 * Keeps the activity's currentIndex and page counter in step with the pager. Only page selection
 * does anything; the scroll callbacks are empty.
 */
package cc.obnolia.bitmapfun;

import android.support.v4.view.ViewPager;
import android.util.Log;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

	PageChangeListener(ImageDetailActivity source) {
		this.activity = source;
	}
	final ImageDetailActivity activity;

	// scroll state changed
	@Override
	public final void onPageScrollStateChanged(int direction) {
	}

	// page scrolled
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// page selected: report the swipe direction and update the counter
	@Override
	public final void onPageSelected(int index) {
		
		Log.d("ImageDetailActivity", "onPageSelected extraCurrentItem=" + activity.currentIndex +"----on pageSelect index="+index +"--adaptersize="+ activity.imageSource.getAdapter().getCount());
		
		// Skipped when currentIndex is outside the source's range or the page has not changed. In
		// those cases currentIndex is not updated either, so after a launch with -1 every later
		// selection is skipped as well. For example, moving from page 3 to page 2 sends a right
		// swipe for 2 and shows "3/N".
		if(activity.currentIndex >= 0 && activity.currentIndex < activity.imageSource.getAdapter().getCount() && activity.currentIndex != index){
			if(activity.currentIndex > index){
				Log.d("ImageDetailActivity", "向右滑动");
				activity.notifyRightSwipe(index);
			}
			if(activity.currentIndex < index){
				Log.d("ImageDetailActivity", "向左滑动");
				activity.notifyLeftSwipe(index);
			}
			activity.currentIndex = index;
			activity.currentCountView.setText(index + 1 +"/" + activity.imageSource.getAdapter().getCount());
		}
	}
}
