package cn.quavilix.phone;

import android.content.Intent;
import android.view.View;

import cc.obnolia.activity.FeedbackActivity;

/**
 * Opens the feedback conversation (the app's feedback screen, on the same FeedbackAgent
 * conversation).
 */
public class FeedbackClickListener implements View.OnClickListener {
	private final AboutActivity activity;

	FeedbackClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, FeedbackActivity.class));
	}
}
