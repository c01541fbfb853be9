/*
 * Leaves the guide for ConnectActivity. It starts that activity, records through StorageHelper
 * that the guide was shown and applies a right-to-left transition.
 */
package cc.obnolia.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;

/**
 * 链接到连接页面。
 */
final class GuideToConnectRunnable implements Runnable {
    final GuideActivity activity;

    GuideToConnectRunnable(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(activity, ConnectActivity.class);
            activity.startActivity(intent);
            // Not reached if startActivity throws, because control jumps straight to the catch
            // block.
            StorageHelper.setGuideShown(activity);
            activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The guide activity is finished whether or not the start succeeded.
            activity.finish();
        }
    }
}
