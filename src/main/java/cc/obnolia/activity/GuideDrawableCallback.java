/*
 * Connects an animated drawable to the guide activity. Each invalidation sets the drawable as the
 * pager background again, and its frames are posted to or removed from the activity's handler.
 */
package cc.obnolia.activity;

import android.graphics.drawable.Drawable;

final class GuideDrawableCallback implements Drawable.Callback {
    final GuideActivity activity;

    GuideDrawableCallback(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void invalidateDrawable(Drawable drawable) {
        activity.viewPager.setBackgroundDrawable(drawable);
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        // postAtTime takes an uptime-millis time, which is the same clock Drawable uses for
        // scheduled frames.
        activity.handler.postAtTime(runnable, l);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        activity.handler.removeCallbacks(runnable);
    }
}
