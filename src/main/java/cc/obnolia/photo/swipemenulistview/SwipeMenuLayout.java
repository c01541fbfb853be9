package cc.obnolia.photo.swipemenulistview;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the adapter's view over the row's menu, which sits at the right
 * edge. Sliding the content left uncovers the menu.
 */
final class SwipeMenuLayout extends FrameLayout implements View.OnClickListener {
	final SwipeMenuListView list;
	final LinearLayout menuView;
	int menuWidth;
	View content;
	int position;

	SwipeMenuLayout(SwipeMenuListView list, SwipeMenu menu) {
		super(list.getContext());
		this.list = list;
		menuView = new LinearLayout(getContext());
		menuView.setVisibility(View.INVISIBLE);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setBackgroundColor(item.background);
			button.setTextColor(Color.WHITE);
			button.setText(item.title);
			button.setOnClickListener(this);
			menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			menuWidth += item.width;
		}
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Puts the adapter's view for this position in the row, closed and at full height. */
	final void bind(View view, int position) {
		this.position = position;
		if (view != content) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setAlpha(1.0F);
		slide(0);
	}

	/** Slides the content left by offset pixels, at most the menu's width. */
	final void slide(float offset) {
		float x = Math.max(0, Math.min(offset, menuWidth));
		content.setTranslationX(-x);
		menuView.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** Opens the menu when it is more than half uncovered, else closes it. */
	final void settle() {
		slide(-content.getTranslationX() > menuWidth / 2 ? menuWidth : 0);
	}

	@Override
	public final void onClick(View button) {
		if (list.menuListener == null || !list.menuListener.onMenuItemClick(position)) {
			slide(0);
		}
	}
}
