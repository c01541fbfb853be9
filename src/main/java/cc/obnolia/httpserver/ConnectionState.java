package cc.obnolia.httpserver;

/** Where the PC browser stands with the web server. */
public enum ConnectionState {
	INITIAL, WAITING, VERIFYING, DIRECT, OFFLINEMODE
}
