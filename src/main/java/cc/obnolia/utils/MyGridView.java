/*
 * Grid view that flags when it is inside a measure pass, letting callers query isMeasuring to tell
 * measuring apart from layout.
 */
package cc.obnolia.utils;

import android.content.Context;
import android.util.AttributeSet;

import cc.obnolia.view.ObservableGridView;

public class MyGridView extends ObservableGridView {
	private boolean measuring = false;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final boolean isMeasuring() {
		return this.measuring;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout follows measure, so clearing the flag here ends the window that onMeasure opened.
		this.measuring = false;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set before calling super so the flag already holds while the superclass measures its
		// children.
		this.measuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
