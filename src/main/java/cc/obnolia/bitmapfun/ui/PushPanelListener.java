package cc.obnolia.bitmapfun.ui;

/**
 * Called on the UI thread when the push panel's time is up.
 */
public interface PushPanelListener {
	public void onPushComplete();
}
