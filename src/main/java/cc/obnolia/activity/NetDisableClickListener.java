/*
 * Forwards a click on PlayerActivity's netDisableLayout to the main activity's
 * handleNetDisableClick.
 */
package cc.obnolia.activity;

import android.view.View;

final class NetDisableClickListener implements View.OnClickListener {
	final PlayerActivity outer;

	NetDisableClickListener(PlayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void onClick(View view) {
		outer.activity.handleNetDisableClick();
	}
}
