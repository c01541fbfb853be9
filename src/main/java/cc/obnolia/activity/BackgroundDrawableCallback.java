/*
 * Relays a drawable's redraw and scheduling requests to PlayerActivity. Each invalidation re-sets
 * the drawable as the action bar background so its current frame shows, and scheduled frames run
 * on the activity's handler.
 */
package cc.obnolia.activity;

import android.graphics.drawable.Drawable;

final class BackgroundDrawableCallback implements Drawable.Callback {
	final PlayerActivity outer;
	
	BackgroundDrawableCallback(PlayerActivity outer){
		this.outer = outer;
	}
	
	@Override
	public final void invalidateDrawable(Drawable drawable) {
		outer.actionBar.setBackgroundDrawable(drawable);
	}

	@Override
	public final void scheduleDrawable(Drawable drawable, Runnable runnable,
			long when) {
		outer.handler.postAtTime(runnable, when);
	}

	@Override
	public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
	    outer.handler.removeCallbacks(runnable);
	}
}
