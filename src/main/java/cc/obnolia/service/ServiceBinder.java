package cc.obnolia.service;

import android.os.Binder;

/**
 * Local binder that hands the bound NetworkService to its client.
 */
public class ServiceBinder extends Binder {
	private final NetworkService service;

	public ServiceBinder(NetworkService service) {
		this.service = service;
	}

	public NetworkService getService() {
		return service;
	}
}
