package cc.obnolia.httpserver;

import android.util.Log;

import java.io.IOException;

/** Starts the web server it is given. */
final class ServerStartMessage implements Runnable {

	private final WebServer server;

	ServerStartMessage(WebServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		try {
			server.start();
		} catch (IOException e) {
			Log.e(WebServer.TAG, "start failed", e);
		}
	}
}
