package cc.obnolia.photo.swipemenulistview;

/**
 * Told which row's menu item was tapped; returning false closes the row's menu.
 */
public interface OnMenuItemClickListener {
	boolean onMenuItemClick(int position);
}
