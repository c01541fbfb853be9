/*
 * Dialog listener tied to the history fragment that ignores every button.
 */
package cc.obnolia.activity;

import cc.obnolia.view.DialogClickListener;

final class NoOpDialogListener implements DialogClickListener {
	final HistoryFragment outer;
	
	NoOpDialogListener(HistoryFragment outer){
		this.outer = outer;
	}
	
	
	@Override
	public final void onButtonClick(int which) {
	 
	}
}
