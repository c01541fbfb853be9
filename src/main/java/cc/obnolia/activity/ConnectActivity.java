package cc.obnolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.utils.NetworkUtils;
import cc.obnolia.view.ConfirmDialogBuilder;

/**
 * Connect screen: shows ConnectInfoFragment on Wi-Fi and DisconnectFragment without it in
 * connect_frame, with the drawer pages beside them. It asks the user to confirm a PC's verify
 * request from the web server and moves to the main screen once the service reports a connection.
 */
public class ConnectActivity extends ActionBarActivity implements MessageListener, View.OnClickListener {
	ChannelBroadcastReceiver messageService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		messageService = new ChannelBroadcastReceiver(this, this);
		findViewById(R.id.navdrawer).setOnClickListener(new ConnectClickListener(this));
		for (int id : new int[] { R.id.nav_connect_mode, R.id.nav_record, R.id.nav_setting, R.id.nav_feedback,
				R.id.nav_about, R.id.nav_exit }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Shows the page that fits the network whenever the connect page is (or no page yet is) shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.connect_frame);
		if (current == null || current instanceof ConnectInfoFragment || current instanceof DisconnectFragment) {
			showConnectPage();
		}
	}

	private void showConnectPage() {
		boolean wifi = NetworkUtils.isWifi(this);
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.connect_frame);
		if (wifi && !(current instanceof ConnectInfoFragment)) {
			showPage(new ConnectInfoFragment());
		} else if (!wifi && !(current instanceof DisconnectFragment)) {
			showPage(new DisconnectFragment());
		}
	}

	private void showPage(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.connect_frame, fragment).commit();
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_connect_mode:
				showConnectPage();
				((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
				break;
			case R.id.nav_record:
				showPage(new HistoryFragment());
				break;
			case R.id.nav_setting:
				showPage(new SettingsFragment());
				break;
			case R.id.nav_feedback:
				showPage(new FeedbackFragment());
				break;
			case R.id.nav_about:
				showPage(new AboutFragment());
				break;
			case R.id.nav_exit:
				finish();
				break;
		}
	}

	@Override
	public void onMessage(ServiceMessage msg) {
		switch (msg.getType()) {
			// the web server asks whether the PC at this address may connect
			case -1325400046:
				new ConfirmDialogBuilder(this).setTitleResId(R.string.verify_title)
						.setMessage(getString(R.string.verify_message) + "\n" + msg.getPayload())
						.setButtons(R.string.allow, R.string.refuse, new ConnectDialogListener(this))
						.showWithReceiver(messageService);
				break;
			// direct link on the local network
			case -1325400055:
				BeanCloudApplication.flagC = true;
			case -1610612736:
				// a web connection reports twice (-1325400055, then the PC's "o"): the first opened the main screen
				if (isFinishing()) break;
				BeanCloudApplication.hasActiveActionMode = true;
				startActivity(new Intent(this, MainFragmentActivity.class));
				overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		messageService.unregister();
		super.onDestroy();
	}
}
