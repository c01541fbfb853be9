package cc.obnolia.activity;

import android.view.View;
import android.widget.AdapterView;

import cc.obnolia.history.HistoryItem;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final HistoryFragment outer;
	
	ItemClickListener(HistoryFragment outer){
		this.outer = outer;
	}
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Only HistoryItem rows open. Any other kind of entry in displayItems ignores the click.
		if(outer.displayItems.get(position) instanceof HistoryItem){
			HistoryItem item = (HistoryItem)outer.displayItems.get(position);
			outer.openRecord(item);
		}
	}
}
