/*
 * Posted when a slide-out ends. It asks the hosting ImageDetailActivity to send the fragment's
 * image; shareImage ignores an index past the current count.
 */
package cc.obnolia.bitmapfun;

import android.util.Log;

final class SlideOutEndRunnable implements Runnable {
		SlideOutEndRunnable(
				SlideOutAnimationListener source) {
			this.listener = source;
		}

		@Override
		public final void run() {
			Log.d("ImageDetailFragment", "onAnimationEnd ");
			ImageDetailActivity updatedActivity = (ImageDetailActivity) this.listener.fragment
					.getActivity();
			updatedActivity.shareImage(this.listener.fragment.imageIndex);
		}

		final SlideOutAnimationListener listener;
	}
