package cn.quavilix.phone;

import android.view.View;

/**
 * Turns the guide to the next page, and ends the guide after the last one.
 */
public class GuideNextListener implements View.OnClickListener {
	private final GuideActivity activity;

	GuideNextListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ImageScrollView.currentPage < activity.scrollView.getChildCount() - 1) {
			activity.scrollView.scrollToScreen(ImageScrollView.currentPage + 1);
		} else {
			activity.handler.post(new GuideFinishRunnable(activity));
		}
	}
}
