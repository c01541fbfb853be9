package cn.quavilix.phone;

import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Records that the guide was shown and goes on to the server screen.
 */
public class GuideFinishRunnable implements Runnable {
	private final GuideActivity activity;

	GuideFinishRunnable(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean(SplashActivity.GUIDE_SHOWN, true).commit();
		activity.startActivity(new Intent(activity, SpiritActivity.class));
		activity.finish();
	}
}
