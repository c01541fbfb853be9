package cc.obnolia.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.obnolia.R;

/**
 * Tints the area under a translucent status bar: setup() lays a view of the status bar's height at
 * the top of the window, applyStyle() gives it the app colour.
 */
public final class ActionBarHelper {
	private final Activity activity;
	private View tintView;

	public ActionBarHelper(Activity activity) {
		this.activity = activity;
	}

	public final void setup() {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		tintView = new View(activity);
		((ViewGroup) activity.getWindow().getDecorView()).addView(tintView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
	}

	public final void applyStyle() {
		tintView.setBackgroundColor(activity.getResources().getColor(R.color.primary));
	}
}
