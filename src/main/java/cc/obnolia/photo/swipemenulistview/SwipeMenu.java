package cc.obnolia.photo.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, in the order they were added.
 */
public final class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public final void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
