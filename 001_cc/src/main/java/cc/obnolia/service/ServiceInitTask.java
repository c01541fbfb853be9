package cc.obnolia.service;

/**
 * Starts the cloud connection from the scanned invite URL. Only its shape is here so that the
 * command handler builds; the relay chain itself is the cloud-relay work.
 */
final class ServiceInitTask implements Runnable {
	final NetworkService service;
	final String inviteUrl;

	ServiceInitTask(NetworkService service, String inviteUrl) {
		this.service = service;
		this.inviteUrl = inviteUrl;
	}

	@Override
	public void run() {
	}
}
