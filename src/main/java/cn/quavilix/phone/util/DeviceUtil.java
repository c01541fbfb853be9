package cn.quavilix.phone.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's address on the Wi-Fi network.
 */
public class DeviceUtil {

	public static String getLocalIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
