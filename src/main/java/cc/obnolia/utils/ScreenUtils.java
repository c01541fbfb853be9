package cc.obnolia.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display size in pixels.
 */
public final class ScreenUtils {
	private ScreenUtils() {
	}

	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
