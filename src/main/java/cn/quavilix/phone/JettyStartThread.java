package cn.quavilix.phone;

import android.os.Handler;
import android.util.Log;

/**
 * Starts the server off the main thread.
 */
public class JettyStartThread extends Thread {
	private final IJettyService service;
	private final Handler handler;

	JettyStartThread(IJettyService service, Handler handler) {
		this.service = service;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			service.startJetty();
			handler.sendEmptyMessage(R.string.jetty_running);
		} catch (Exception e) {
			Log.e("IServer", "Error starting jetty", e);
			handler.sendEmptyMessage(R.string.jetty_starterror);
		}
	}
}
