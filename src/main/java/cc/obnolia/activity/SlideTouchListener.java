/*
 * Touch callback for PlayerActivity's sliding container. onDrag decides whether a drag takes over
 * the touch and which way it should settle. setProgress moves the container by each delta within
 * the header's range, and reset ends the drag and hands the pending direction to settleSlide.
 */
package cc.obnolia.activity;

import android.widget.FrameLayout;

import cc.obnolia.view.Scrollable;
import cc.obnolia.view.SlideDirection;
import cc.obnolia.view.TouchCallback;

import com.nineoldandroids.view.ViewHelper;

final class SlideTouchListener implements TouchCallback {
	final PlayerActivity outer;
	
	SlideTouchListener(PlayerActivity outer){
		this.outer = outer;
	}
	
	@Override
	public final void reset() {
		// isSliding is cleared first so later setTitleRes calls are no longer ignored.
		outer.isSliding = false;
		outer.settleSlide(outer.pendingSlideTarget);
	}

	@Override
	public final void setProgress(float progress) {
		// Clamp example with a 56 px toolbar at -50: delta -20 gives -70, clamped to -56; delta
		// +80 gives 30, clamped to 0.
		float translation = getMAX_TRANSLATION(progress);
		ViewHelper.setTranslationY(outer.slidingContainer, translation);
		// Same height growth as SlideAnimatorListener, so the moved-up container still fills the
		// content area.
		if (translation < 0) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) outer.slidingContainer
					.getLayoutParams();
			lp.height = (int) (-translation + outer.getContentHeight());
			outer.slidingContainer.requestLayout();
		}
	}

	@Override
	public final boolean onDrag(float distanceY, float velocityY) {
		// a mostly sideways move beyond the touch slop is left to the pager
		if (!outer.isSliding && outer.touchSlop < Math.abs(distanceY)
				&& Math.abs(velocityY) < Math.abs(distanceY)) return false;
		Scrollable scrollable = outer.getCurrentScrollView();
		// With no scroll view on the current page there is nothing to track, so the drag is
		// released.
		if (scrollable == null) {
			outer.isSliding = false;
			return false;
		}
		
		int toolbarHeight = outer.toolbar.getHeight();
		int  translation = (int) ViewHelper.getTranslationY(outer.slidingContainer);
		boolean scrollingUp = velocityY < 0;
		boolean scrollingDown = 0 < velocityY;
		// Positive velocity on a container moved up takes over the drag and queues UP.
		if (scrollingDown) {
			if (translation < 0) {
				outer.isSliding = true;
				outer.pendingSlideTarget = SlideDirection.UP;
				return true;
			}
		} else if (scrollingUp) {
			// Negative velocity on a container not fully hidden takes over and queues DOWN, which
			// settles to the shown header.
			if (-toolbarHeight < translation) {
				outer.isSliding = true;
				outer.pendingSlideTarget = SlideDirection.DOWN;
				return true;
			}
		}
		// Zero velocity, or a container already at the limit for that direction, releases the
		// drag.
		outer.isSliding = false;
		return false;
	}

	/**
	 * Returns current translation plus delta, held within minus the toolbar height to 0.
	 */
	private float getMAX_TRANSLATION(float delta) {
		return Math.min(0.0F,Math.max(-outer.toolbar.getHeight(), ViewHelper.getTranslationY(outer.slidingContainer) + delta));
	}
	
}
