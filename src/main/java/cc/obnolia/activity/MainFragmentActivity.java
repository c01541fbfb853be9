package cc.obnolia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import cc.obnolia.R;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.view.ScrollCallback;

/**
 * Main screen: PlayerActivity (the tabs) in main_frame, and the drawer pages, each opened over the
 * tabs so that back returns to them.
 */
public class MainFragmentActivity extends ActionBarActivity implements MessageListener, ScrollCallback,
		View.OnClickListener {
	public static long lastResumeTime;
	public static int currentTab;
	public static MainFragmentActivity instance;
	Context context;
	boolean exiting;
	ChannelBroadcastReceiver serviceClient;
	private PlayerActivity player;
	private PackageChangeReceiver packageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		setContentView(R.layout.activity_main);
		serviceClient = new ChannelBroadcastReceiver(this, this);
		packageReceiver = new PackageChangeReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		findViewById(R.id.navdrawer).setOnClickListener(new IdleClickListener(this));
		for (int id : new int[] { R.id.nav_connect_mode, R.id.nav_record, R.id.nav_setting, R.id.nav_feedback,
				R.id.nav_about }) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.nav_exit).setOnClickListener(new ExitClickListener(this));
		player = new PlayerActivity();
		getSupportFragmentManager().beginTransaction().add(R.id.main_frame, player).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastResumeTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View view) {
		Fragment page;
		switch (view.getId()) {
			case R.id.nav_connect_mode:
				page = new NetworkFragment();
				break;
			case R.id.nav_record:
				page = new HistoryFragment();
				break;
			case R.id.nav_setting:
				page = new SettingsFragment();
				break;
			case R.id.nav_feedback:
				page = new FeedbackFragment();
				break;
			default:
				page = new AboutFragment();
				break;
		}
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		fm.beginTransaction().replace(R.id.main_frame, page).addToBackStack(null).commit();
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
	}

	/** A tap on the no-network bar opens the Wi-Fi picker. */
	public final void handleNetDisableClick() {
		startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	}

	/** Passes a tab list's finished scroll to the tabs' header. */
	@Override
	public void setTitleRes(int direction) {
		player.setTitleRes(direction);
	}

	@Override
	public void onMessage(ServiceMessage msg) {
		// a document scan ending after the tabs were made refreshes the documents tab
		if (msg.getType() == -805240829 && PlayerActivity.fifthTabFragment != null) {
			PlayerActivity.fifthTabFragment.handler.sendEmptyMessage(DocumentFragment.DOC_MESSAGE_WHAT_ADAPTER_SET);
		}
	}

	final void cleanup() {
		if (serviceClient != null) {
			serviceClient.unregister();
			unregisterReceiver(packageReceiver);
			serviceClient = null;
		}
		instance = null;
	}

	@Override
	protected void onDestroy() {
		cleanup();
		super.onDestroy();
	}
}
