package cn.quavilix.phone.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends "model,ip,status" to the phone's own discovery reply port 9090, as the replies to the
 * clients do.
 */
public class StatusReporter {

	public static void reportStatus(Context context, final String status) {
		final String localIp = DeviceUtil.getLocalIp(context);
		new Thread() {
			@Override
			public void run() {
				try {
					DatagramSocket socket = new DatagramSocket();
					byte[] buf = (Build.MODEL + "," + localIp + "," + status).getBytes();
					socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(localIp), 9090));
					socket.close();
				} catch (IOException e) {
					Log.e("Andou", "reportStatus,e=" + e);
				}
			}
		}.start();
	}
}
