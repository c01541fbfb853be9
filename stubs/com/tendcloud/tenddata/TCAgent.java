/*
 * Stand-in for the TalkingData analytics SDK: it sends nothing anywhere and only writes the
 * calls to the log when LOG_ON is set.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class TCAgent {
	public static boolean LOG_ON = true;

	private static final String TAG = "TCAgent";

	private TCAgent() {
	}

	private static void log(String what) {
		if (LOG_ON) {
			Log.d(TAG, what);
		}
	}

	public static void init(Context context) {
		log("init");
	}

	public static void setReportUncaughtExceptions(boolean report) {
		log("setReportUncaughtExceptions " + report);
	}

	public static void onPageStart(Context context, String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		log("onPageEnd " + page);
	}

	public static void onResume(Activity activity) {
		log("onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		log("onPause " + activity.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		log("onEvent " + event);
	}

	public static void onError(Context context, Throwable error) {
		log("onError " + error);
	}
}
