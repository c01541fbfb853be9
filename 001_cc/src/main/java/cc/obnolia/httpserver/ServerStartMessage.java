package cc.obnolia.httpserver;

import java.io.IOException;

/**
 * Start-up task of the web server: starts it listening.
 */
final class ServerStartMessage implements Runnable {
	final WebServer server;

	ServerStartMessage(WebServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
