/*
 * Runnable bound to a SplashActivity that picks the next screen from the global
 * BeanCloudApplication.hasActiveActionMode flag: MainFragmentActivity when the flag is set,
 * ConnectActivity otherwise. Either screen starts with a right-to-left slide. The finally block
 * finishes the splash activity on every path, even when the start fails with
 * ActivityNotFoundException, which is only logged.
 */
package cc.obnolia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;

final class HomeStarter implements Runnable {
    final SplashActivity activity;

    HomeStarter(SplashActivity splashactivity) {
        activity = splashactivity;
    }

    @Override
    public final void run() {
        try {
            Intent intent;

            if (BeanCloudApplication.hasActiveActionMode) {
                intent = new Intent(activity, MainFragmentActivity.class);
                activity.startActivity(intent);
            } else {
                intent = new Intent(activity, ConnectActivity.class);
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            activity.finish();
        }
    }
}
