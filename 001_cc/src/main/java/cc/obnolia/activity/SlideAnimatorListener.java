package cc.obnolia.activity;

import android.widget.FrameLayout;

/**
 * Applies each animated frame. It grows the height the same way SlideTouchListener does, so both
 * paths keep the container filled.
 */
final class SlideAnimatorListener implements com.c.a.r{
	final PlayerActivity outer;
	
	SlideAnimatorListener(PlayerActivity outer){
		this.outer = outer;
	}
	
	@Override
	public final void a(com.c.a.k animator) {
		float translation = (Float)animator.d();
		com.c.c.a_2.a(outer.slidingContainer, translation);
		
		if (translation < 0.0F) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)outer.slidingContainer.getLayoutParams();
			lp.height = (int)(-translation + (float)outer.getContentHeight());
			outer.slidingContainer.requestLayout();
		}
	}
}
