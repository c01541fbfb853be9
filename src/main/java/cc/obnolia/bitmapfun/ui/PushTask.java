package cc.obnolia.bitmapfun.ui;

import android.app.Activity;
import android.util.Log;

/**
 * Background task that keeps the push panel up for 5 seconds, then tells the activity, a
 * PushPanelListener, on its UI thread. A cancelled task tells it nothing.
 */
public final class PushTask implements Runnable {

	private final Activity activity;
	private volatile boolean cancelled;

	public PushTask(Activity activity) {
		this.activity = activity;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			Log.w("PushTask", "Exception in thread: " + e.getMessage());
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!cancelled) {
					((PushPanelListener) activity).onPushComplete();
				}
			}
		});
	}
}
