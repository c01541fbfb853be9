package cc.obnolia.httpserver;

/** Told when a PC has opened the direct link. */
public interface ConnectionListener {
	void onConnected();
}
