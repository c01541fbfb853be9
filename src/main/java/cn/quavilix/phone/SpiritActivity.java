package cn.quavilix.phone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.quavilix.phone.util.DeviceUtil;

/**
 * Shows the address a PC browser opens to reach the i-Jetty server.
 */
public class SpiritActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView address = new TextView(this);
		address.setText(getString(R.string.jetty_address, DeviceUtil.getLocalIp(this)));
		setContentView(address);
	}
}
