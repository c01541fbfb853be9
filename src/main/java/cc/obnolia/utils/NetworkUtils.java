package cc.obnolia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Network state, the phone's Wi-Fi address on which the web server listens, and file download.
 */
public final class NetworkUtils {
	private NetworkUtils() {
	}

	/** Whether some network interface other than loopback is up. */
	public static boolean isOnline() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Whether the active network is connected. */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GETs url into dest; with resume set, a partial dest is continued with a Range request. The
	 * callback hears onFinish(server accepts ranges) once the headers are in, onProgress(bytes
	 * so far) while it runs, onStart() when the file is complete, and onError on failure.
	 */
	public static void downloadFile(HttpContext httpContext, String url, String dest, boolean resume, ProgressCallback callback) {
		try {
			File file = new File(dest);
			long done = resume && file.exists() ? file.length() : 0;
			HttpGet get = new HttpGet(url);
			if (done > 0) {
				get.addHeader("Range", "bytes=" + done + "-");
			}
			HttpResponse response = new DefaultHttpClient().execute(get, httpContext);
			int code = response.getStatusLine().getStatusCode();
			if (code != 200 && code != 206) {
				throw new java.io.IOException("HTTP " + code + " for " + url);
			}
			if (code == 200) {
				done = 0;
			}
			callback.onFinish(response.containsHeader("Accept-Ranges") || code == 206);
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			InputStream in = response.getEntity().getContent();
			try {
				out.setLength(done);
				out.seek(done);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					callback.onProgress(done);
				}
			} finally {
				in.close();
				out.close();
			}
			callback.onStart();
		} catch (Exception e) {
			callback.onError(e);
		}
	}

	/** The Wi-Fi IPv4 address as dotted text, or "" when Wi-Fi has none. */
	public static String getIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return "";
		}
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
