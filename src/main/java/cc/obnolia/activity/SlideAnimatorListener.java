/*
 * Applies each animated value as the container's translationY. While the container is moved up,
 * its height grows by the same amount so its bottom still reaches the content bottom.
 */
package cc.obnolia.activity;

import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

final class SlideAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	final PlayerActivity outer;
	
	SlideAnimatorListener(PlayerActivity outer){
		this.outer = outer;
	}
	
	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		float translation = (Float)animator.getAnimatedValue();
		ViewHelper.setTranslationY(outer.slidingContainer, translation);
		
		if (translation < 0.0F) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)outer.slidingContainer.getLayoutParams();
			// E.g. translation -56 with content height 1000 gives a height of 1056.
			lp.height = (int)(-translation + (float)outer.getContentHeight());
			outer.slidingContainer.requestLayout();
		}
	}
}
