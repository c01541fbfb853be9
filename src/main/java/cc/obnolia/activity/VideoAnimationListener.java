/*
 * Fade-out callback attached by VideoFragment: when the animation ends it hides PlayerActivity's
 * shared playerControls, because a finished AlphaAnimation changes no visibility; start and repeat
 * do nothing.
 */
package cc.obnolia.activity;

import android.view.View;
import android.view.animation.Animation;

final class VideoAnimationListener implements Animation.AnimationListener{

	final VideoFragment fragment;
	
	VideoAnimationListener(VideoFragment videoFragment){
		fragment = videoFragment;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		 PlayerActivity.playerControls.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
