package cc.obnolia.httpserver;

/**
 * Told when a browser has opened the direct-connection URL.
 */
public interface ConnectionListener {
	void onConnected();
}
