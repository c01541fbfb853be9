package cn.quavilix.phone;

import android.view.View;

/**
 * Ends the guide at once.
 */
public class GuideSkipListener implements View.OnClickListener {
	private final GuideActivity activity;

	GuideSkipListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handler.post(new GuideFinishRunnable(activity));
	}
}
