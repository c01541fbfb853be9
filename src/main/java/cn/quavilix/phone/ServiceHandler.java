package cn.quavilix.phone;

import android.os.Handler;
import android.os.Message;

import cn.quavilix.phone.util.NotifyUtil;

/**
 * Reports the result of the start and stop threads on the main thread; the message is a string id.
 */
public class ServiceHandler extends Handler {
	private final IJettyService service;

	ServiceHandler(IJettyService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == R.string.jetty_running) {
			service.showForegroundNotification();
		} else {
			NotifyUtil.show(service, msg.what);
		}
	}
}
