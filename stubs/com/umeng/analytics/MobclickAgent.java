// Stand-in for the Umeng analytics SDK: the app reports nothing, so the called members do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}
}
