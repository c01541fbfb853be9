package cn.quavilix.apps;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Fetches a page of an app store's catalog for the catalog servlets. The JVM's proxy settings
 * (http.proxyHost, http.proxyPort) apply to the connection.
 */
public class NetWorker {

	/**
	 * GETs the url and returns the body read as UTF-8, or "-1" when the store cannot be reached or
	 * does not answer 200.
	 */
	public static String getServerDatabyGet(String url) {
		HttpURLConnection conn = null;
		try {
			// non-ASCII query text, such as a keyword, is sent percent-encoded as UTF-8
			conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("apps", "getServerDatabyGet " + url + " -> " + conn.getResponseCode());
				return "-1";
			}
			return IOUtils.toString(conn.getInputStream(), "UTF-8");
		} catch (Exception e) {
			Log.e("apps", "getServerDatabyGet " + url + " failed: " + e);
			return "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
