package cc.obnolia.pdf;

import android.view.View;

/**
 * A tap on the push panel puts it away before its time is up.
 */
final class PanelClickListener implements View.OnClickListener {
	private final ZalteroRDK2Activity activity;

	PanelClickListener(ZalteroRDK2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setPanelVisible(false);
	}
}
