package cc.obnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;

/**
 * Watches connectivity broadcasts for NetworkActivity; losing the network clears the shared
 * connection flags and opens the disconnect screen.
 */
public class NetworkActivity$NetConnectionReceiver extends BroadcastReceiver {
	final NetworkActivity activity;
	/**
	 * -1 means no active network; otherwise this holds the last seen ConnectivityManager network
	 * type.
	 */
	public int networkType = -1;

	public NetworkActivity$NetConnectionReceiver(NetworkActivity networkActivity) {
		this.activity = networkActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or background data turned off, counts as disconnected; both flags are
		// cleared so NetworkActivity.onResume will redirect to ConnectActivity.
		if (info == null || !cm.getBackgroundDataSetting()) {// 后台连接数据未开启或网络关闭
			networkType = -1;
			BeanCloudApplication.hasActiveActionMode = false;
			BeanCloudApplication.flagC = false;
			Intent disconnectActivityIntent = new Intent(activity, DisconnectActivity.class);
			// CLEAR_TOP reuses an existing DisconnectActivity in the task instead of stacking
			// duplicates when the broadcast repeats.
			disconnectActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(disconnectActivityIntent);
			activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
		} else {
			int type = info.getType();
			if (type != networkType) {
				networkType = type;
			}
		}
	}
}
