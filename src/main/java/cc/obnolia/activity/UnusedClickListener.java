/*
 * Click listener that holds the main activity but does nothing when clicked.
 */
package cc.obnolia.activity;

import android.view.View;

final class UnusedClickListener implements View.OnClickListener {
	final MainFragmentActivity activity;

	UnusedClickListener(MainFragmentActivity outer) {
		this.activity = outer;
	}
	@Override
	public final void onClick(final View view) {
		
	}
}
