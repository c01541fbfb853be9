package cc.obnolia.history;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import cc.obnolia.history.data.HistoryUri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
	final Context context = RuntimeEnvironment.getApplication();

	static HistoryItem item(String path, int status) {
		HistoryItem item = HistoryItem.parse("{\"url\":\"/upload\",\"name\":\"a.jpg\",\"path\":\"" + path
				+ "\",\"size\":12,\"type\":-1073217536,\"date\":5,\"direction\":1,\"status\":" + status + ",\"isRanges\":1}");
		return item;
	}

	@Test
	public void samePathUpdatesItsRow() {
		HistoryUtil.insertHistory(context, item("/sdcard/b.jpg", 0));
		HistoryUtil.insertHistory(context, item("/sdcard/b.jpg", 1));
		List<HistoryItem> all = new ArrayList<HistoryItem>();
		assertEquals(0, HistoryUtil.loadHistory(context, all).size());
		assertEquals(1, all.size());
		assertEquals(1, all.get(0).status);
	}

	@Test
	public void openCursorOutlivesAnUpdateAndADelete() {
		HistoryUtil.insertHistory(context, item("/sdcard/c.jpg", 0));
		Cursor cursor = context.getContentResolver().query(HistoryUri.HISTORY_URI, null, null, null, null);
		HistoryUtil.updateFileSize(context, item("/sdcard/c.jpg", 0), 40);
		HistoryUtil.deleteHistory(context, item("/sdcard/gone.jpg", 0));
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
