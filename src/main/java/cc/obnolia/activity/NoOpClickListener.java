/*
 * Click listener tied to the history fragment that does nothing when clicked.
 */
package cc.obnolia.activity;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final HistoryFragment outer;
	
	NoOpClickListener(HistoryFragment outer){
		this.outer = outer;
	}
	
	@Override
	public final void onClick(View view) {
		
	}
	
}
