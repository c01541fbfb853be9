/*
 * Clears all history: it wipes stored history through HistoryUtil, empties the fragment's records
 * and displayItems lists, then posts message 3 to the fragment's handler. onClick ignores its
 * view, which lets the dialog's OK call it with null.
 */
package cc.obnolia.activity;

import android.view.View;

import cc.obnolia.R;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.view.DialogClickListener;

final class ClearClickListener implements View.OnClickListener, DialogClickListener {
	final HistoryFragment outer;
	
	ClearClickListener(HistoryFragment outer){
		this.outer = outer;
	}
	
	@Override
	public final void onClick(View view) {
		 HistoryUtil.clearHistory(outer.activity);
		 // removeAll given the list itself empties it.
		 outer.records.removeAll(outer.records);
		 outer.displayItems.removeAll(outer.displayItems);
		 outer.handler.sendEmptyMessage(3);
	}

	/** The clear dialog's OK clears; its cancel does nothing. */
	@Override
	public final void onButtonClick(int which) {
		if (which == R.id.dlg_ok) {
			onClick(null);
		}
	}
}
