package cn.quavilix.phone;

import android.os.Handler;
import android.util.Log;

/**
 * Stops the server off the main thread.
 */
public class JettyStopThread extends Thread {
	private final IJettyService service;
	private final Handler handler;

	JettyStopThread(IJettyService service, Handler handler) {
		this.service = service;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			service.stopJetty();
			handler.sendEmptyMessage(R.string.jetty_not_running);
		} catch (Exception e) {
			Log.e("IServer", "Error stopping jetty", e);
			handler.sendEmptyMessage(R.string.jetty_stoperror);
		}
	}
}
