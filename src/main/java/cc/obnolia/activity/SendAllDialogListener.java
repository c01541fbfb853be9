/*
 * On the dialog's OK, sends each pending history item to the channel receiver as JSON text in a
 * service message with code -1610350590. Any other button does nothing.
 */
package cc.obnolia.activity;

import cc.obnolia.R;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.view.DialogClickListener;

import com.alibaba.fastjson.JSON;

import java.util.List;

final class SendAllDialogListener implements DialogClickListener {
	final HistoryFragment outer;
	
	SendAllDialogListener(HistoryFragment outer){
		this.outer = outer;
	}
	
	@Override
	public final void onButtonClick(int which) {
		if (which == R.id.dlg_ok) {
			// Unchecked cast: an element that isn't a HistoryItem throws when the loop reaches it.
			for (HistoryItem item : (List<HistoryItem>) outer.pendingRecords) {
				outer.channelReceiver.send(new ServiceMessage(-1610350590,
						JSON.toJSONString(item)));
			} 
		}
	}
}
