/*
 * Applies history status messages to the fragment. 20001 marks an upload in progress and updates
 * the item, and 20002 clears that flag, updates the item and deletes its file. 20004 only updates
 * the item, and 3 rebuilds the list; null messages and other codes are ignored.
 */
package cc.obnolia.activity;

import android.os.Handler;
import android.os.Message;

import cc.obnolia.history.HistoryItem;
import cc.obnolia.utils.FileUtils2;

final class ResultHandler extends Handler{
	final HistoryFragment outer;
	
	ResultHandler(HistoryFragment outer){
		this.outer = outer;
	}
	@Override
	public final void handleMessage(Message msg) {
		if(msg != null){
			switch(msg.what){
				case 20001:
					HistoryItem item = (HistoryItem)msg.obj;
					outer.uploading = true;
					outer.historyAdapter.updateItem(item, 20001);
					break;
				case 20002:
					outer.uploading = false;
					HistoryItem historyItem = (HistoryItem)msg.obj;
					outer.historyAdapter.updateItem(historyItem, 20002);
					FileUtils2.removeFile(historyItem.path);
					break;
				case 20004:
					HistoryItem errorItem = (HistoryItem)msg.obj;
					outer.historyAdapter.updateItem(errorItem, 20004);
					break;
			
				case 3:
					outer.rebuildList();
					break;
			}
		}
	}
}
