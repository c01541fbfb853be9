package cc.obnolia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.activity.CaptureActivity;
import cc.obnolia.activity.ConnectActivity;
import cc.obnolia.activity.MainFragmentActivity;
import cc.obnolia.activity.TestActivity;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.history.data.HistoryUri;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import relay.RelayServer;

/**
 * The cloud relay mode against the relay stand-in: the scanned code connects the phone, PC
 * commands come by long poll and answers, files and downloads go through the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRelayTest {
	BeanCloudApplication app;
	NetworkService service;
	RelayServer relay;

	@Before
	public void setUp() throws Exception {
		app = (BeanCloudApplication) RuntimeEnvironment.getApplication();
		relay = RelayServer.start();
		service = Robolectric.buildService(NetworkService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
				service.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		service.stateManager.receiver.unregister();
		if (service.networkWorker.poller != null) {
			service.networkWorker.poller.requestStop();
		}
		relay.stop();
	}

	/** Turns the main looper until the condition holds; fails after 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	boolean relayGot(String text) {
		synchronized (relay.received) {
			return relay.received.stream().anyMatch(m -> JSON.parseObject(m).toJSONString().contains(text));
		}
	}

	/** The scanned text as the scanner hands it on, until the phone polls the relay. */
	void connect() throws InterruptedException {
		service.stateManager.receiver.sendMessage(new ServiceMessage(-805240832, relay.url() + "/short/abc"));
		await(() -> relay.polls > 0);
	}

	/** An NV21 preview frame showing the QR code of text on white. */
	static byte[] qrFrame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame[(y + (height - 300) / 2) * width + x + (width - 300) / 2] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	@Test
	public void scannedCodeConnectsToRelayAndPcOpensMainScreen() throws Exception {
		// the scanner is opened over the connect screen, which is stopped under it
		ActivityController<ConnectActivity> connectScreen = Robolectric.buildActivity(ConnectActivity.class).setup().pause().stop();
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capture = controller.get();
		SurfaceView preview = capture.findViewById(R.id.capture_preview);
		capture.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
		shadowOf(camera).invokePreviewCallback(qrFrame(relay.url() + "/short/abc", 640, 480));
		await(() -> relay.polls > 0);
		assertEquals(relay.url(), service.baseUrl);
		// the PC joins: one main screen opens and the scanner closes
		relay.offer("{\"type\":\"o\"}");
		await(capture::isFinishing);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		controller.pause().stop().destroy();
		connectScreen.destroy();
	}

	@Test
	public void debugScreenTakesItsInviteFromRelay() throws Exception {
		Robolectric.buildActivity(TestActivity.class).setup();
		await(() -> relay.polls > 0);
	}

	@Test
	public void pcCommandAtRelayIsAnsweredBackToRelay() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "relaydir");
		new File(dir, "a.txt").getParentFile().mkdirs();
		new File(dir, "a.txt").createNewFile();
		connect();
		relay.offer("{\"type\":\"getStorageList\",\"data\":\"" + dir + "\"}");
		await(() -> relayGot("storageList") && relayGot("a.txt"));
	}

	@Test
	public void fileGoesUpToRelayAndComesDownWithHistoryRows() throws Exception {
		File doc = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(doc.toPath(), "hello relay".getBytes());
		connect();
		relay.offer("{\"type\":\"requestFile\",\"data\":[\"" + doc + "\"]}");
		String kept = relay.url() + "/files/0/note.txt";
		await(() -> relayGot(kept));
		assertArrayEquals("hello relay".getBytes(), relay.files.get(0));
		assertRow(doc.getPath(), 0, kept);
		// the PC sends it back to the phone (the folder may hold an earlier test's note.txt)
		File got = new File(StorageHelper.getStorageDirByType(app, HistoryItem.typeCode("file")), "note.txt");
		got.delete();
		relay.offer("{\"type\":\"fileurl\",\"data\":{\"path\":\"/pc/note.txt\",\"url\":\"/files/0/note.txt\"}}");
		await(() -> relayGot("\"ack\""));
		assertEquals("hello relay", new String(Files.readAllBytes(got.toPath())));
		assertRow(got.getPath(), 1, kept);
	}

	void assertRow(String path, int direction, String url) {
		Cursor c = app.getContentResolver().query(HistoryUri.HISTORY_URI, null, "path=?", new String[] {path}, null);
		assertTrue(c.moveToFirst());
		assertEquals(direction, c.getInt(c.getColumnIndex("direction")));
		assertEquals(url, c.getString(c.getColumnIndex("url")));
		c.close();
	}

	@Test
	public void unreachableRelayReturnsQrResultMinusOne() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		service.stateManager.receiver.sendMessage(new ServiceMessage(-805240832, "http://127.0.0.1:" + closed + "/short/abc"));
		await(capture::isFinishing);
		assertEquals("-1", shadowOf(capture).getResultIntent().getStringExtra("qrresult"));
	}

	@Test
	public void interruptedDownloadResumesByRange() throws Exception {
		byte[] whole = new byte[2000];
		Arrays.fill(whole, (byte) 'R');
		relay.files.add(whole);
		// the first 1000 bytes came before the transfer broke off
		File partial = new File(StorageHelper.getStorageDirByType(app, HistoryItem.typeCode("file")), "big.bin");
		partial.getParentFile().mkdirs();
		byte[] first = new byte[1000];
		Arrays.fill(first, (byte) 'L');
		Files.write(partial.toPath(), first);
		HistoryItem item = new HistoryItem();
		item.url = relay.url() + "/files/0/big.bin";
		item.name = "big.bin";
		item.type = HistoryItem.typeCode("file");
		item.isRanges = 1;
		service.stateManager.receiver.sendMessage(new ServiceMessage(-1610350590, JSON.toJSONString(item)));
		await(() -> partial.length() == 2000);
		byte[] got = Files.readAllBytes(partial.toPath());
		assertEquals('L', got[999]);
		assertEquals('R', got[1000]);
		// its stored row is finished, with the whole size, so the resend prompt no longer offers it
		List<HistoryItem> rows = new ArrayList<HistoryItem>();
		await(() -> HistoryUtil.loadHistory(app, rows).isEmpty() && rows.get(0).status == 1);
		assertEquals(2000, rows.get(0).size);
	}
}
