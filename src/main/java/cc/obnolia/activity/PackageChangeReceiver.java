/*
 * Dispatches code -1073217528 to the application's service state when a package is added, removed
 * or replaced. Every broadcast received is logged, and other actions do nothing more.
 */
package cc.obnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;

/**
 * 用来监听包状态的变化
 * 
 */
final class PackageChangeReceiver extends BroadcastReceiver {
	final MainFragmentActivity activity;

	PackageChangeReceiver(MainFragmentActivity outer) {
		this.activity = outer;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("MainFragmentActivity", "action=" + action + "-intent-" + intent.toString());
		// Calling equalsIgnoreCase on the constants means a null action compares false instead of
		// throwing.
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)
				|| Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(action)) {
			((BeanCloudApplication) activity.getApplication())
					.getServiceState().dispatch(-1073217528);
		}
	}
}
