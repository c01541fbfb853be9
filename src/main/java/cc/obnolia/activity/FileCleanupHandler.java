/*
 * Deletes a history item's file when message 20002 arrives on this handler's thread; null messages
 * and other codes are ignored.
 */
package cc.obnolia.activity;

import android.os.Handler;
import android.os.Message;

import cc.obnolia.history.HistoryItem;
import cc.obnolia.utils.FileUtils2;

final class FileCleanupHandler extends Handler {
	final MainFragmentActivity activity;

	FileCleanupHandler(MainFragmentActivity outer) {
		this.activity = outer;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 20002:
			// For 20002, obj must hold a HistoryItem, or the cast throws.
			HistoryItem historyItem = (HistoryItem) msg.obj;
			FileUtils2.removeFile(historyItem.path);
			break;
		}
	}

}
