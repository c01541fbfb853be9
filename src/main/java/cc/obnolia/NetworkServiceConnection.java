package cc.obnolia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cc.obnolia.service.ServiceBinder;

/**
 * Hands the bound service to the application when the connection comes up.
 */
final class NetworkServiceConnection implements ServiceConnection {
	final BeanCloudApplication application;

	NetworkServiceConnection(BeanCloudApplication application) {
		this.application = application;
	}

	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// A binder of another type or a failing lookup leaves the application with no service
		// instead of throwing.
		try {
			application.networkService = ((ServiceBinder) binder).getService();
		} catch (Exception e) {
			application.networkService = null;
		}

		if (application.networkService != null) {
			Log.d(BeanCloudApplication.TAG, "networkService onServiceConnected");
		}
	}

	/**
	 * Nothing is done on disconnect, so the application keeps its last service reference.
	 */
	public final void onServiceDisconnected(ComponentName className) {
	}
}
