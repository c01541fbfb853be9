package cc.obnolia.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	public void rowWrittenIsReadBackThroughTheProvider() {
		assertTrue(HistoryUtil.insertHistory(context, item("/sdcard/a.jpg", 0)));
		Cursor c = context.getContentResolver().query(HistoryUri.HISTORY_URI, null, "path=?", new String[] {"/sdcard/a.jpg"}, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("a.jpg", c.getString(c.getColumnIndex("name")));
		assertEquals(-1073217536, c.getInt(c.getColumnIndex("type")));
		c.close();

		List<HistoryItem> all = new ArrayList<HistoryItem>();
		List unfinished = HistoryUtil.loadHistory(context, all);
		assertEquals(1, all.size());
		assertEquals("image", HistoryItem.typeName(all.get(0).type));
		assertEquals(1, unfinished.size());
	}

	@Test
	public void samePathUpdatesItsRowAndDeleteRemovesIt() {
		HistoryUtil.insertHistory(context, item("/sdcard/b.jpg", 0));
		HistoryUtil.insertHistory(context, item("/sdcard/b.jpg", 1));
		List<HistoryItem> all = new ArrayList<HistoryItem>();
		assertEquals(0, HistoryUtil.loadHistory(context, all).size());
		assertEquals(1, all.size());
		assertEquals(1, all.get(0).status);

		HistoryUtil.deleteHistory(context, all.get(0));
		HistoryUtil.loadHistory(context, all);
		assertEquals(0, all.size());
	}
}
