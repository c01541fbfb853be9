package cc.obnolia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.utils.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {
	static final long DAY = 24 * 3600 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceMessage> sent = new ArrayList<ServiceMessage>();
	private ChannelBroadcastReceiver server;
	private ConnectActivity activity;

	@Before
	public void setUp() {
		BeanCloudApplication.hasActiveActionMode = false;
		server = new ChannelBroadcastReceiver(app, sent::add);
	}

	@After
	public void tearDown() {
		// the bus outlives the test's application
		server.unregister();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row as the web server's upload writes it: PC to phone, done unless status says otherwise. */
	private static HistoryItem item(String name, int type, long date, int status) {
		HistoryItem item = new HistoryItem();
		item.url = "/upload";
		item.name = name;
		item.path = RuntimeEnvironment.getApplication().getFilesDir() + "/" + name;
		item.type = type;
		item.date = date;
		item.direction = 1;
		item.status = status;
		return item;
	}

	private HistoryFragment open(HistoryItem... rows) {
		for (HistoryItem row : rows) {
			HistoryUtil.insertHistory(app, row);
		}
		activity = Robolectric.setupActivity(ConnectActivity.class);
		idle();
		activity.findViewById(R.id.nav_record).performClick();
		idle();
		return (HistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.connect_frame);
	}

	private void send(int type, HistoryItem item) {
		server.sendMessage(new ServiceMessage(type, item.toString()));
		idle();
	}

	private static ListView list(HistoryFragment page) {
		return page.listView;
	}

	private static List<HistoryItem> stored() {
		List<HistoryItem> rows = new ArrayList<HistoryItem>();
		HistoryUtil.loadHistory(RuntimeEnvironment.getApplication(), rows);
		return rows;
	}

	private static File file(HistoryItem item) throws Exception {
		File file = new File(item.path);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[100]);
		out.close();
		return file;
	}

	@Test
	public void finishedUploadShowsUnderTodaysDate() {
		HistoryFragment page = open();
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.history_null).getVisibility());

		HistoryItem upload = item("song.mp3", -1073217535, System.currentTimeMillis(), 0);
		HistoryUtil.insertHistory(app, upload);
		send(-1610350591, upload);
		upload.status = 1;
		send(-1325400062, upload);

		assertEquals(FileUtils2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"), page.displayItems.get(0));
		assertEquals(upload.path, ((HistoryItem) page.displayItems.get(1)).path);
		assertEquals(View.VISIBLE, list(page).getVisibility());
		View row = list(page).getAdapter().getView(1, null, list(page));
		assertEquals("Added music to the phone", ((TextView) row.findViewById(R.id._download_type)).getText().toString());
	}

	@Test
	public void eachPictureRowGetsItsThumbnail() throws Exception {
		long now = System.currentTimeMillis();
		HistoryItem[] rows = { item("a.png", -1073217536, now, 1), item("b.png", -1073217536, now - 1000, 1) };
		for (HistoryItem row : rows) {
			FileOutputStream out = new FileOutputStream(row.path);
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		HistoryFragment page = open(rows);
		// the loader decodes on its own thread; at most 10 s
		long end = System.currentTimeMillis() + 10000;
		while ((thumbnailWidth(page, 1) <= 100 || thumbnailWidth(page, 2) <= 100) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(thumbnailWidth(page, 1) > 100);
		assertTrue(thumbnailWidth(page, 2) > 100);
	}

	private static int thumbnailWidth(HistoryFragment page, int position) {
		ImageView icon = (ImageView) list(page).getChildAt(position).findViewById(R.id._file_icon);
		return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void progressUpdatesTheRow() {
		HistoryItem upload = item("report.pdf", -1073217534, System.currentTimeMillis(), 0);
		HistoryFragment page = open(upload);
		upload.size = 2048;
		send(-1325400061, upload);

		assertEquals(2048, ((HistoryItem) page.displayItems.get(1)).size);
		View row = list(page).getAdapter().getView(1, null, list(page));
		assertTrue(((TextView) row.findViewById(R.id._history_size)).getText().toString().startsWith("2"));
	}

	@Test
	public void apkSentWithoutUrlShowsItsRow() {
		// an APK whose upload to the PC failed twice: the second failure stores no URL
		HistoryItem apk = item("tool.apk", -1073217528, 1000, -1);
		apk.url = null;
		apk.direction = 0;
		HistoryUtil.insertHistory(app, apk);
		HistoryFragment page = open(apk);

		View row = list(page).getAdapter().getView(1, null, list(page));
		assertEquals("Sent an app to the PC", ((TextView) row.findViewById(R.id._download_type)).getText().toString());
	}

	/** Slides the row at the position left past half its menu, then taps the menu's button. */
	private void swipeDelete(HistoryFragment page, int position) {
		ListView list = list(page);
		ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		View menu = row.getChildAt(0);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void swipeDeleteRemovesTheRowAndItsStoredRow() {
		long now = System.currentTimeMillis();
		HistoryFragment page = open(item("a.txt", -1073217519, now, 1), item("b.txt", -1073217519, now - 1000, 1));
		swipeDelete(page, 1);

		assertEquals(2, page.displayItems.size());
		assertEquals("b.txt", ((HistoryItem) page.displayItems.get(1)).name);
		assertEquals(1, stored().size());
		assertEquals("b.txt", stored().get(0).name);
	}

	@Test
	public void lastRowOfADayTakesItsDateHeaderAlong() {
		long now = System.currentTimeMillis();
		HistoryFragment page = open(item("new.txt", -1073217519, now, 1), item("old.txt", -1073217519, now - 3 * DAY, 1));
		assertEquals(4, page.displayItems.size());
		swipeDelete(page, 1);

		assertEquals(2, page.displayItems.size());
		assertEquals(FileUtils2.formatDate(now - 3 * DAY, "yyyy-MM-dd"), page.displayItems.get(0));
		assertEquals(2, list(page).getAdapter().getCount());

		swipeDelete(page, 1);
		assertTrue(page.displayItems.isEmpty());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.history_null).getVisibility());
	}

	@Test
	public void clearAllEmptiesThePageAndTheStore() {
		HistoryFragment page = open(item("a.txt", -1073217519, 1000, 1), item("b.txt", -1073217519, 2000, 1));
		page.onOptionsItemSelected(new RoboMenuItem(R.id.history_actionbar_menu));
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		idle();

		assertTrue(stored().isEmpty());
		assertTrue(page.displayItems.isEmpty());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.history_null).getVisibility());
	}

	@Test
	public void tapOpensAFileAndInstallsAnApk() throws Exception {
		HistoryItem doc = item("notes.txt", -1073217534, 2000, 1);
		HistoryItem apk = item("game.apk", -1073217528, 1000, 1);
		HistoryFragment page = open(doc, apk);
		File docFile = file(doc);
		file(apk);

		list(page).performItemClick(null, 1, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", opened.getType());
		assertEquals(docFile.getPath(), opened.getData().getPath());

		list(page).performItemClick(null, 2, 0);
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
	}

	@Test
	public void unfinishedTransfersAreSentAgainOnOk() {
		HistoryItem broken = item("movie.mp4", -1073217533, 1000, 0);
		broken.isRanges = 1;
		open(broken);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		idle();

		ServiceMessage resend = sent.get(sent.size() - 1);
		assertEquals(-1610350590, resend.getType());
		assertEquals(broken.path, HistoryItem.parse((String) resend.getPayload()).path);
	}

	@Test
	public void fullStorageShowsTheNoSpaceDialog() {
		open();
		HistoryItem failed = item("big.zip", -1073217519, 1000, -1);
		failed.isRanges = -1;
		send(-1325400047, failed);

		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_title);
		assertEquals(app.getString(R.string.no_space), title.getText().toString());
	}
}
