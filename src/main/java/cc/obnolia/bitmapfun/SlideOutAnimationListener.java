/*
 * Plays a sound when a page's slide-out starts. When it ends, the send step is posted to the
 * fragment's handler instead of running inside the animation callback.
 */
package cc.obnolia.bitmapfun;

import android.media.MediaPlayer;
import android.view.animation.Animation;

import cc.obnolia.R;

final class SlideOutAnimationListener implements Animation.AnimationListener {
	private MediaPlayer mediaPlayer;
	final ImageDetailFragment fragment;

	SlideOutAnimationListener(ImageDetailFragment source) {
		this.fragment = source;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// The player is created on the first start and reused for any later start of the same
		// listener.
		if(mediaPlayer == null){
			mediaPlayer = MediaPlayer.create(this.fragment.getActivity(), R.raw.sweep_out_sound);
		}
		mediaPlayer.start();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	@Override
	public final void onAnimationEnd(Animation animation) {

		this.fragment.handler.post(new SlideOutEndRunnable(this));

	}
}
