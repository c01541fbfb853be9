/*
 * Gives each history swipe menu a single delete button, 96 dp wide, built with the fragment's
 * activity as context.
 */
package cc.obnolia.activity;

import cc.obnolia.StorageHelper;
import cc.obnolia.photo.swipemenulistview.SwipeMenu;
import cc.obnolia.photo.swipemenulistview.SwipeMenuCreator;
import cc.obnolia.photo.swipemenulistview.SwipeMenuItem;

final class HistoryMenuCreator
implements SwipeMenuCreator
{
	/**
	 * Only its activity field is read, each time a menu is built.
	 */
	final HistoryFragment history;

	HistoryMenuCreator(HistoryFragment fragment)
	{
		this.history = fragment;
	}

	@Override
	public final void create(SwipeMenu menu){
		SwipeMenuItem deleteItem = new SwipeMenuItem(this.history.activity);
		deleteItem.setDeleteBackground();
		deleteItem.setWidth(StorageHelper.dpToPx(this.history.activity, 96.0F));
		deleteItem.setDeleteTitle();
		menu.addMenuItem(deleteItem);
	}
}
