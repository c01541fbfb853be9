package cc.obnolia.httpserver;

/**
 * Where the browser connection stands.
 */
public enum ConnectionState {
	INITIAL, WAITING, VERIFYING, DIRECT, OFFLINEMODE
}
