/*
 * Runs once on the posting thread, 200 ms after a delete. It hides the progress bar, rebuilds the
 * adapter with the source's current count, and restores the current page. It then sends a swipe
 * message for the page now in view, updates the counter, and shows the pager again.
 */
package cc.obnolia.bitmapfun;

import android.util.Log;
import android.view.View;

final class RefreshPagerRunnable implements Runnable {   

	final ImageDetailActivity activity;
	RefreshPagerRunnable(ImageDetailActivity source) {
           this.activity = source;
	}
	@Override
	public final void run() {
		Log.e("ImageDetailActivity", "currentSize1="+activity.adapterSize + "--size=" + activity.imageSource.getAdapter().getCount() 
				+"---"+System.currentTimeMillis());
		this.activity.progressBar.setVisibility(View.GONE);
		// The count is read once, so the adapter, the branches and the counter all agree.
		int cachedCurrentSize = this.activity.imageSource.getAdapter().getCount();
		this.activity.adapterSize = cachedCurrentSize;
		this.activity.pagerAdapter = new ImagePagerAdapter(this.activity, this.activity.getSupportFragmentManager(), cachedCurrentSize);                
		this.activity.viewPager.setAdapter(this.activity.pagerAdapter); // reset pager
		// Called before the branches below; the pager clamps an index past the end to its last
		// page.
		this.activity.viewPager.setCurrentItem(this.activity.currentIndex);
		// Worked cases with 5 items left. Index 2 shows "3/5" and sends a left swipe for 2. Index
		// 5, the former last page, shows "5/5", becomes 4 and sends a right swipe for 4. An index
		// above 5 sends a right swipe for that index unchanged and shows index - 1 over the count.
		if(this.activity.currentIndex < cachedCurrentSize){
			// move to left
			this.activity.notifyLeftSwipe(this.activity.currentIndex);
		    this.activity.currentCountView.setText(this.activity.currentIndex + 1 + "/" + cachedCurrentSize);
		} else if(this.activity.currentIndex == cachedCurrentSize){
			this.activity.currentCountView.setText(this.activity.currentIndex  + "/" + cachedCurrentSize);
			// correct currentIndex
			this.activity.currentIndex = this.activity.currentIndex - 1;
			// move to right
			this.activity.notifyRightSwipe(this.activity.currentIndex);
		} else {
			// move to right
			this.activity.notifyRightSwipe(this.activity.currentIndex);
			this.activity.currentCountView.setText(this.activity.currentIndex - 1+ "/" + cachedCurrentSize);
			
		}
		
		this.activity.viewPager.setVisibility(View.VISIBLE);
	}
}
