/*
 * Handles the swipe delete button. For a record row it collapses the visible view with a 300 ms
 * height animation and attaches a RemoveAfterAnimationListener holding the row's position.
 */
package cc.obnolia.activity;

import android.view.View;
import android.view.animation.Animation;

import cc.obnolia.history.HistoryItem;
import cc.obnolia.photo.swipemenulistview.OnMenuItemClickListener;

final class HistorySwipeListener
  implements OnMenuItemClickListener
{
  final HistoryFragment history;

  HistorySwipeListener(HistoryFragment fragment)
  {
    this.history = fragment;
  }

  @Override
  public final boolean onMenuItemClick(int position)
  {
	// Date headers cannot be swiped away.
	if (!(this.history.displayItems.get(position) instanceof HistoryItem)) {
		return false;
	}
    // List children exist only for visible rows, so the position is offset by the first visible
    // one; an off-screen row gets no animation.
    View childView = this.history.listView.getChildAt(position - this.history.listView.getFirstVisiblePosition());
    if (childView != null)
    {
      Animation animation = new HeightAnimation(this,childView,childView.getMeasuredHeight());
      animation.setAnimationListener(new RemoveAfterAnimationListener(this,position));
      animation.setDuration(300L);
      childView.startAnimation(animation);
    }
    return false;
  }
}
