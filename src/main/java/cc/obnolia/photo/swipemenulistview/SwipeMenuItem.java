package cc.obnolia.photo.swipemenulistview;

import android.content.Context;

import cc.obnolia.R;

/**
 * One button of a row's menu: its width, background colour and title.
 */
public final class SwipeMenuItem {
	final Context context;
	int width;
	int background = 0xFF9E9E9E;
	String title;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	/** The delete background: red. */
	public final void setDeleteBackground() {
		background = 0xFFE53935;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	/** The delete title. */
	public final void setDeleteTitle() {
		title = context.getString(R.string.item_delete);
	}
}
