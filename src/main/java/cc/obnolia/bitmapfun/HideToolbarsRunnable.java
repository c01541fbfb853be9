/*
 * Background timer. It sleeps five seconds and then posts an empty message to its handler, which
 * hides the toolbars unless cancel was called in the meantime.
 */
package cc.obnolia.bitmapfun;

import android.os.Handler;
import android.util.Log;

public final class HideToolbarsRunnable implements Runnable {

	private int delayMillis;
	/**
	 * Created in the field initializer, so it binds to the looper of the thread that constructs
	 * the runnable, not to the sleeping thread.
	 */
	private Handler handler = new HideToolbarsHandler(this);
    boolean cancelled;
    ToolbarHideCallback listener;
	
	public HideToolbarsRunnable(ToolbarHideCallback listener) {
		this.listener = listener;
		this.cancelled = false;		
        this.delayMillis = 5000;
	}
		
	public final void cancel() {
		this.cancelled = true;
	}
	
	public final void run() {
		try {
			Thread.sleep(delayMillis);
			handler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			Log.w("HideToolbarsRunnable", 
					"Exception in thread: " + e.getMessage());
			handler.sendEmptyMessage(0);
		}
	}
}
