package cn.quavilix.phone;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Drags the guide's pages with the finger and turns the page on a fling.
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ImageScrollView view;
	private final int minFlingVelocity;

	public ScrollGestureListener(ImageScrollView view, Context context) {
		this.view = view;
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.scrollBy((int) distanceX, 0);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (velocityX > minFlingVelocity && ImageScrollView.currentPage > 0) {
			view.scrollToScreen(ImageScrollView.currentPage - 1);
			view.scrollPending = true;
		} else if (velocityX < -minFlingVelocity && ImageScrollView.currentPage < view.getChildCount() - 1) {
			view.scrollToScreen(ImageScrollView.currentPage + 1);
			view.scrollPending = true;
		}
		return true;
	}
}
