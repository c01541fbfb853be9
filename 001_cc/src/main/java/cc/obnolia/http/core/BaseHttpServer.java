package cc.obnolia.http.core;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP server core under WebServer, on NanoHTTPD: port 33455, requests handed to
 * serve(HttpSession), responses sent as WebServer builds them (its own gzip, no second one).
 */
public abstract class BaseHttpServer extends NanoHTTPD {
	protected final String tempDir;

	protected BaseHttpServer(String tempDir) {
		super(33455);
		this.tempDir = tempDir;
	}

	/** Runs a start-up task on the caller's thread. */
	protected void startServerTask(Runnable task) {
		task.run();
	}

	/** Starts listening; a second call while running does nothing. */
	@Override
	public void start() throws IOException {
		if (!isAlive()) {
			super.start();
		}
	}

	@Override
	public final Response serve(IHTTPSession session) {
		return serve(new HttpSession(session));
	}

	public abstract HttpResponse2 serve(HttpSession session);

	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}
}
