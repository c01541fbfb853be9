/*
 * Once an animation ends, asks the history fragment to remove the HistoryItem at a fixed position
 * in its displayItems list.
 */
package cc.obnolia.activity;

import android.view.animation.Animation;

import cc.obnolia.history.HistoryItem;

final class RemoveAfterAnimationListener implements Animation.AnimationListener{
	final int position;
	final HistorySwipeListener outer;
	
	RemoveAfterAnimationListener(HistorySwipeListener outer,final int position) {
		this.outer = outer;
		this.position = position;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The entry is looked up when the animation ends, not when the listener was made, so
		// whatever sits at that index then is removed.
		HistoryItem item = (HistoryItem) outer.history.displayItems.get(this.position);
		outer.history.removeRecord(item);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}

}
