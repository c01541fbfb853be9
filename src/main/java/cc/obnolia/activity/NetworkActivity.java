/*
 * Shows whether the phone's link is direct or through the cloud, the current Wi-Fi name, and a
 * button that sends a disconnect message over the channel. The link type is read from
 * BeanCloudApplication.flagC when the screen is created, and it switches to local when the channel
 * reports the matching event. A connectivity receiver is registered in onCreate and removed in
 * onDestroy. When the network is lost it clears the shared BeanCloudApplication flags and opens
 * DisconnectActivity. Because those flags are then cleared, a later onResume here sends the user
 * to ConnectActivity.
 */
package cc.obnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;

/**
 * 显示当前网络连接状态并可断开连接的界面
 */
public class NetworkActivity extends MatchActionBarFragment implements View.OnClickListener, MessageListener {
	/**
	 * Built with this activity as both context and listener, so channel events arrive through
	 * onMessage and the disconnect button sends through it.
	 */
	ChannelBroadcastReceiver channelReceiver;
	private WifiManager wifiManager;
	private TextView hintText;
	private Button disconnectButton;
	private TextView typeText;
	private ImageView typeImage;
	private NetConnectionReceiver netConnectionReceiver;

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the ones from the up button and from onResume, plays the
		// in_left_right/out_left_right transition pair.
		overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnNetworkDisconnect:
				// The disconnect message goes out through channelReceiver with its type code. The
				// screen does not change here; only later channel events or the network receiver
				// move it on.
				channelReceiver.send(new ServiceMessage(-1325400057, WebMessages.phoneDisconnectedMessage()));// 发送主动断开连接消息
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		channelReceiver = new ChannelBroadcastReceiver( this, this);

		hintText = (TextView) this.findViewById(R.id.tvNetworkHintText);
		typeText = (TextView) this.findViewById(R.id.ivNetworkTypeText);
		disconnectButton = (Button) this.findViewById(R.id.btnNetworkDisconnect);
		typeImage = (ImageView) this.findViewById(R.id.ivNetworkType);

		//取当前wifi名称
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiName = null;
		// Quotes are stripped, so an SSID reported as "Office" shows as Office. With no WifiInfo
		// or no SSID, wifiName stays null and the hint text is set to null.
		if (wifiInfo != null && (wifiName = wifiInfo.getSSID()) != null && !TextUtils.isEmpty(wifiName)) {
			wifiName = wifiName.replace("\"", "");
		}
		hintText.setText(wifiName);
		disconnectButton.setOnClickListener(this);

		// BeanCloudApplication.flagC selects the local (direct link) or remote (cloud link) label and
		// icon at creation; later changes arrive through onMessage or the receiver.
		if (BeanCloudApplication.flagC) {//本地连接
			typeText.setText(R.string.connect_type_local);
			typeImage.setImageResource(R.drawable.ic_disconnect_direct_link);
		} else {//远程连接
			typeText.setText(R.string.connect_type_remote);
			typeImage.setImageResource(R.drawable.ic_disconnect_cloud_link);
		}
		// The receiver is created only when absent, so the one instance built here is the same one
		// unregistered in onDestroy.
		if (netConnectionReceiver == null) {
			netConnectionReceiver = new NetConnectionReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// From here on, CONNECTIVITY_ACTION broadcasts reach NetConnectionReceiver.onReceive until
		// onDestroy unregisters it.
		registerReceiver(netConnectionReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is discarded, so destruction still completes.
		try {
			if (netConnectionReceiver != null) {
				unregisterReceiver(netConnectionReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public final void onMessage(ServiceMessage event) {
		// Only one event type is handled; it sets the notification status to 2 (direct link) and the display
		// to the local connection, and all other types are ignored.
		if (event == null) return;
		switch (event.getType()) {
			case -1325400055:
				StorageHelper.sendNotificationStatus(this, 2);
				typeText.setText(R.string.connect_type_local);
				typeImage.setImageResource(R.drawable.ic_disconnect_direct_link);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When BeanCloudApplication.hasActiveActionMode is false there is no connection, so every return to this
		// screen goes to ConnectActivity and this screen closes.
		if (!BeanCloudApplication.hasActiveActionMode) {
			Intent intent = new Intent(this, ConnectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			finish();
		}
	}

	/**
	 * Reacts to connectivity broadcasts and keeps the activity it was built with, which it uses to
	 * start DisconnectActivity.
	 */
	public static class NetConnectionReceiver extends BroadcastReceiver {
		final NetworkActivity activity;
		/**
		 * Holds the last network type seen from NetworkInfo.getType, or -1 after a loss of
		 * network.
		 */
		public int networkType = -1;

		public NetConnectionReceiver(NetworkActivity networkActivity) {
			this.activity = networkActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getActiveNetworkInfo();
			// Having no active network, or having background data switched off, counts as
			// disconnected.
			if (info == null || !cm.getBackgroundDataSetting()) {// 后台连接数据未开启或网络关闭
				networkType = -1;
				// Clearing both flags has two effects. This activity's next onResume redirects to
				// ConnectActivity, and any NetworkActivity created afterwards shows the remote
				// label.
				BeanCloudApplication.hasActiveActionMode = false;
				BeanCloudApplication.flagC = false;
				Intent disconnectActivityIntent = new Intent(activity, DisconnectActivity.class);
				// If DisconnectActivity is already in the task, CLEAR_TOP removes the activities
				// above it instead of stacking another copy.
				disconnectActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(disconnectActivityIntent);
				activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
			} else {
				// With a usable network only the type is recorded, and nothing on screen changes.
				int type = info.getType();
				if (type != networkType) {
					networkType = type;
				}
			}
		}
	}
}
