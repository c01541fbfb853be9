package cn.quavilix.phone;

import android.view.View;

/**
 * Closes the help page.
 */
public class HelpButtonListener implements View.OnClickListener {
	private final HelpActivity activity;

	HelpButtonListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
