/*
 * Runnable bound to a SplashActivity that opens GuideActivity with a right-to-left slide
 * transition. The finally block finishes the splash activity on every path, including when no
 * activity matches the intent and the exception is only logged.
 */
package cc.obnolia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import cc.obnolia.R;

final class GuideStarter implements Runnable {
    final SplashActivity activity;

    GuideStarter(SplashActivity splashactivity) {
        activity = splashactivity;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(activity, cc.obnolia.activity.GuideActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            activity.finish();
        }
    }
}
