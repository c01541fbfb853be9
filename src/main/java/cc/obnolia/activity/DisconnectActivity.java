/*
 * Shown while the device has no network: two buttons open the system Wi-Fi picker and the wireless
 * settings, and a connectivity receiver registered in onCreate starts ConnectActivity in a new
 * task when a network of a new type connects. onResume closes the screen if the network is already
 * back. Leaving through back or the home arrow sets finishOnExit, stops NetworkService and
 * SmsService, sends the task to the background and finishes. onDestroy unregisters the receiver
 * and, with finishOnExit set, stops the services again.
 */
package cc.obnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cc.obnolia.R;
import cc.obnolia.messages.smsReceiveListener.SmsService;
import cc.obnolia.service.NetworkService;
import cc.obnolia.utils.NetworkUtils;

/**
 * 
 * 断网页面，提供设置WIFI或移动数据的操作
 * 
 */
public class DisconnectActivity extends MatchActionBarFragment implements View.OnClickListener {
	private Button wifiButton;
	private Button mobileDataButton;
	private NetConnectionReceiver netReceiver;
	private boolean finishOnExit = false;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
	}
	
    @Override
    public void onBackPressed() {
        // Set before exitApp so that onDestroy also stops the services.
        finishOnExit = true;
        exitApp();
    }
	
	private void exitApp() {
		stopServices();
		// With true, the whole task moves behind other tasks even when this activity is not its
		// root, so the app leaves the foreground.
		moveTaskToBack(true);
		finish();
	}

	private void stopServices() {
		stopService(new Intent(this, NetworkService.class));
		stopService(new Intent(this, SmsService.class));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.setwifi:
				startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
				break;
			case R.id.setMobileData:
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disconnect);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		wifiButton = (Button) findViewById(R.id.setwifi);
		wifiButton.setOnClickListener(this);
		mobileDataButton = (Button) findViewById(R.id.setMobileData);
		mobileDataButton.setOnClickListener(this);
		/** 注册网络变化的广播接收器，如果断网期间网络恢复，则打开连接界面 */
		if (netReceiver == null) {
			netReceiver = new NetConnectionReceiver(this);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration here is undone in onDestroy, so the receiver lives as long as this activity
		// instance.
		registerReceiver(netReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		try{
			// Unregistering a receiver that is not registered throws; any such exception is
			// ignored.
			if (netReceiver != null)
				unregisterReceiver(netReceiver);
		}catch(Exception e){
		}
		if(finishOnExit){
			stopServices();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            finishOnExit = true;
			exitApp();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This covers returning from the settings screens with a network already restored.
		if (NetworkUtils.isNetworkConnected(this)) {
			finish();
		} 
	}

	/**
	 * Keeps the last seen network type so repeated broadcasts for the same type do not start
	 * ConnectActivity again.
	 */
	public static class NetConnectionReceiver extends BroadcastReceiver {

		/**
		 * 记录网络的上次状态
		 */
		public int lastNetworkType = -1;
		final DisconnectActivity activity;

		public NetConnectionReceiver(DisconnectActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context,
				Intent intent) {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivitymanager.getActiveNetworkInfo();
			// A null active network and a disabled background-data setting both reset the state to
			// -1, so the next available network counts as a change.
			if (activeNetInfo == null || !connectivitymanager.getBackgroundDataSetting()) {
				// 无可用网络或后台数据被禁用
				this.lastNetworkType = -1;
			} else {
				int netType = activeNetInfo.getType();
				// Example: last type -1, Wi-Fi reports connected, types differ, so ConnectActivity
				// starts; a second Wi-Fi broadcast matches and is ignored.
				if (netType != this.lastNetworkType) {
					// 网络状态有变化时，如果网络恢复了，则再次进入主界面
					if (activeNetInfo.isConnected()) {
						Intent i = new Intent(this.activity, ConnectActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.activity.startActivity(i);
						this.activity.overridePendingTransition(R.anim.in_right_left,
								R.anim.out_right_left);
					}
					// The type is stored even when the network is not yet connected, so a later
					// broadcast of that same type is not treated as a change.
					this.lastNetworkType = netType;
				}
			}
		}

	}
}
