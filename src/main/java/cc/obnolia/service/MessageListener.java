package cc.obnolia.service;

/**
 * Receives the ServiceMessages that a ChannelBroadcastReceiver picks up from the local bus.
 */
public interface MessageListener {
	void onMessage(ServiceMessage msg);
}
