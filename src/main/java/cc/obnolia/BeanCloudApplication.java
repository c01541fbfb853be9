package cc.obnolia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import cc.obnolia.messages.smsReceiveListener.SmsService;
import cc.obnolia.service.NetworkService;
import cc.obnolia.service.ScanManager;
import cc.obnolia.utils.FileUtils2;

import com.tendcloud.tenddata.TCAgent;

/**
 * Process-wide state lives in static fields, so every component of the process sees the same
 * flags.
 */
public class BeanCloudApplication extends Application {
	public static String TAG = BeanCloudApplication.class.getSimpleName();

	public static boolean hasActiveActionMode = false;

	public static boolean flagC = false;
	public static boolean flagD = false;

	public static boolean loginChecked = false;

	public static boolean networkBound = false;
	public static boolean syncing = false;
	public static boolean uploading = false;
	public static boolean enabled = true;
	public static boolean confirmed = false;
	public static String[] storageRoots;
	public static boolean debugMode = false;

	ServiceConnection serviceConnection = new NetworkServiceConnection(this);

	NetworkService networkService;

	@Override
	public void onCreate() {
		super.onCreate();

		TCAgent.LOG_ON = false;
		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);

		// Statics are reset here because a new process starts from these defaults, whatever an
		// earlier run left.
		loginChecked = false;
		networkBound = false;
		syncing = false;
		uploading = false;
		debugMode = false;

		Log.d(TAG, "Application onCreate");

		// Storage roots must be filled before any storage path is resolved, since the root
		// fallback indexes this array.
		storageRoots = FileUtils2.getStorageRoots(this);
	}

	/**
	 * Binding is asynchronous: the service is usually not connected yet when this returns, so the
	 * scan manager may still be null and the loop is not started.
	 */
	public final void bindNetworkService() {
		bindService(new Intent(getApplicationContext(), NetworkService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		// the SMS watcher runs beside the service, and stops with it (DisconnectActivity)
		startService(new Intent(this, SmsService.class));

		StorageHelper.ensureTempDir(this);

		ScanManager mgr = getServiceState();
		if (mgr != null) {
			mgr.startScanLoop();
		}

	}

	public final NetworkService getNetworkService() {
		return networkService;
	}

	public final ScanManager getServiceState() {
		// Null whenever the service or its core is not ready.
		return (networkService != null && networkService.stateManager != null) ? networkService.stateManager.mediaCache : null;
	}
}
