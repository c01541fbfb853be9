package cc.obnolia.photo.swipemenulistview;

/**
 * Fills the menu that each row of a SwipeMenuListView shows when it is slid left.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
