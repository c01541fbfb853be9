/*
 * Carries the hide signal from the background timer to the thread that built this handler. It
 * hides the bars only when the timer has a listener and was not cancelled.
 */
package cc.obnolia.bitmapfun;

import android.os.Handler;
import android.os.Message;

final class HideToolbarsHandler extends Handler {
	
	final HideToolbarsRunnable owner;
	
	HideToolbarsHandler(HideToolbarsRunnable owner) {
       this.owner = owner;		
	}

	@Override
	public final void handleMessage(Message msg) {
		if (this.owner.listener != null && !this.owner.cancelled) {
			this.owner.listener.hideToolbars();
		}
	}
}
