package cn.quavilix.phone.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user about the server's state.
 */
public class NotifyUtil {

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
