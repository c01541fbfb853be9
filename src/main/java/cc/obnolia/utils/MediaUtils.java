package cc.obnolia.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Addresses under which the PC fetches a phone file from the web server.
 */
public final class MediaUtils {
	private MediaUtils() {
	}

	/** The web server's /static address of a file URI. */
	public static String getMediaUrl(Context context, Uri uri) {
		return "http://" + NetworkUtils.getIpAddress(context) + ":33455/static" + Uri.encode(uri.getPath(), "/");
	}
}
