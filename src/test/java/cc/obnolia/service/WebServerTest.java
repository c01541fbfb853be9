package cc.obnolia.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.activity.ConnectActivity;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.httpserver.ConnectionState;
import cc.obnolia.httpserver.WebServer;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The web server on port 33455 as the service starts it, reached over HTTP on the Wi-Fi address. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

	static final class Reply {
		int code;
		String body;
		HttpURLConnection connection;
	}

	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<Integer> seen = new ArrayList<>();
	private boolean accept;
	private Context context;
	private NetworkService service;
	private WebServer server;
	private ActivityController<ConnectActivity> connectScreen;
	private BroadcastReceiver recorder;
	private String base;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		service = Robolectric.setupService(NetworkService.class);
		server = service.stateManager.connection;
		base = server.uploadUrl().replace("/upload", "");
		connectScreen = Robolectric.buildActivity(ConnectActivity.class).setup();
		recorder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				ServiceMessage message = (ServiceMessage) intent.getSerializableExtra("type");
				seen.add(message == null ? 0 : message.getType());
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(recorder, new IntentFilter("cn.beancloud.channel.services"));
	}

	@After
	public void tearDown() {
		server.stop();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(recorder);
		connectScreen.destroy();
		service.stateManager.receiver.unregister();
		pool.shutdownNow();
	}

	private Reply call(String method, String path, String type, byte[] body, String... headers) throws Exception {
		Future<Reply> future = pool.submit(() -> {
			Reply reply = new Reply();
			reply.connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
			reply.connection.setInstanceFollowRedirects(false);
			reply.connection.setRequestMethod(method);
			for (int i = 0; i < headers.length; i += 2) {
				reply.connection.setRequestProperty(headers[i], headers[i + 1]);
			}
			if (body != null) {
				reply.connection.setDoOutput(true);
				reply.connection.setRequestProperty("Content-Type", type);
				reply.connection.getOutputStream().write(body);
			}
			reply.code = reply.connection.getResponseCode();
			InputStream in = reply.code < 400 ? reply.connection.getInputStream() : reply.connection.getErrorStream();
			reply.body = in == null ? "" : new String(in.readAllBytes(), UTF_8);
			return reply;
		});
		long end = System.currentTimeMillis() + 30000;
		while (!future.isDone()) {
			assertTrue("no reply to " + method + " " + path + " in 30 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// the phone user answers the verify dialog of the connect screen
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.findViewById(accept ? R.id.dlg_ok : R.id.dlg_cancel).performClick();
			}
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return future.get();
	}

	private Reply get(String path, String... headers) throws Exception {
		return call("GET", path, null, null, headers);
	}

	private Reply verify(boolean accept) throws Exception {
		this.accept = accept;
		Reply root = get("/");
		assertEquals(301, root.code);
		assertTrue(get(root.connection.getHeaderField("Location")).body.contains("/verify"));
		return get("/verify");
	}

	@Test
	public void verifyAskedOnThePhone() throws Exception {
		assertEquals("404", JSON.parseObject(verify(false).body).getString("status"));
		assertEquals(ConnectionState.INITIAL, server.state);
		Map answer = JSON.parseObject(verify(true).body);
		assertEquals("200", answer.get("status"));
		assertEquals(ConnectionState.OFFLINEMODE, server.state);
		assertTrue(get((String) answer.get("responseUrl")).body.contains("/webclient"));
		assertTrue(get("/web/langcode.js").body.startsWith("var langcode='"));
	}

	@Test
	public void staticFileWithRangeAndETag() throws Exception {
		verify(true);
		File file = new File(context.getFilesDir(), "digits.txt");
		Files.write(file.toPath(), "0123456789".getBytes(UTF_8));
		Reply part = get("/static" + file.getPath(), "Range", "bytes=2-5");
		assertEquals(206, part.code);
		assertEquals("2345", part.body);
		assertEquals("bytes 2-5/10", part.connection.getHeaderField("Content-Range"));
		Reply whole = get("/static/ts123" + file.getPath());
		assertEquals("0123456789", whole.body);
		assertEquals(304, get("/static" + file.getPath(), "If-None-Match", whole.connection.getHeaderField("ETag")).code);
	}

	@Test
	public void uploadSavedByTypeWithHistory() throws Exception {
		verify(true);
		Map info = new HashMap();
		info.put("fileType", "music");
		NetworkService.putFileInfo("/pc/song.mp3", info);
		String b = "XyZboundary";
		String form = "--" + b + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n/pc/song.mp3\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"song.mp3\"\r\n\r\nID3 tune\r\n--" + b + "--\r\n";
		assertEquals("success", call("POST", "/upload", "multipart/form-data; boundary=" + b, form.getBytes(UTF_8)).body);
		File saved = new File(StorageHelper.getStorageDirByType(context, HistoryItem.typeCode("music")), "song.mp3");
		assertEquals("ID3 tune", new String(Files.readAllBytes(saved.toPath()), UTF_8));
		List<HistoryItem> rows = new ArrayList<>();
		HistoryUtil.loadHistory(context, rows);
		assertEquals(saved.getPath(), rows.get(0).path);
		assertEquals(1, rows.get(0).direction);
		assertEquals(1, rows.get(0).status);
		assertEquals(8, rows.get(0).size);
		assertTrue(seen.contains(-1610350591) && seen.contains(-1325400062));

		form = "--" + b + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n/pc/note.txt\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"base64file\"\r\n\r\n" + Base64.encodeToString("a note".getBytes(UTF_8), Base64.NO_WRAP) + "\r\n--" + b + "--\r\n";
		call("POST", "/upload", "multipart/form-data; boundary=" + b, form.getBytes(UTF_8));
		File note = new File(StorageHelper.getUploadDir(context), "note.txt");
		assertEquals("a note", new String(Files.readAllBytes(note.toPath()), UTF_8));
	}

	@Test
	public void channelRoundTrip() throws Exception {
		verify(true);
		String channel = "/" + JSON.parseObject(get("/webclient").body).getString("channelurl");
		assertEquals("success", call("POST", channel, "text/plain", "{\"type\":\"requestFileList\",\"data\":\"music\"}".getBytes(UTF_8)).body);
		for (int i = 0; i < 10; i++) {
			for (Object text : JSON.parseArray(get(channel).body)) {
				Map message = JSON.parseObject((String) text);
				if ("fileList".equals(message.get("type")) && "music".equals(((Map) message.get("data")).get("fileType"))) {
					return;
				}
			}
		}
		throw new AssertionError("no music list came back");
	}

	@Test
	public void directLinkAndLogout() throws Exception {
		String link = server.newDirectUrl();
		assertEquals(403, get("/web/index.html").code);
		Reply direct = get(link);
		assertEquals("direct connection is ok", direct.body);
		assertTrue(direct.connection.getHeaderField("Set-Cookie").startsWith("id="));
		assertEquals(ConnectionState.DIRECT, server.state);
		Reply out = get("/webclient?action=logout");
		assertEquals("/web/logout.html", out.connection.getHeaderField("Location"));
		assertTrue(seen.contains(-1325400056));
		assertEquals(ConnectionState.INITIAL, server.state);
		assertEquals(200, get("/web/logout.html").code);
		assertEquals(403, get("/static" + context.getFilesDir()).code);
	}

	@Test
	public void refusedRequests() throws Exception {
		verify(true);
		assertEquals(403, get("/channel?id=not-the-channel").code);
		assertEquals(403, get("/static" + context.getFilesDir() + "/../../etc/hosts").code);
		assertEquals(404, get("/static" + context.getFilesDir() + "/none.txt").code);
		// the PC that was let in had another address than this one
		Field authorized = WebServer.class.getDeclaredField("authorizedIp");
		authorized.setAccessible(true);
		authorized.set(server, "192.0.2.7");
		assertTrue(get("/web/index.html").body.contains("illegal client"));
	}

	@Test
	public void uploadAfterAnInterruptedOneKeepsOnlyTheNewFile() throws Exception {
		verify(true);
		File saved = new File(StorageHelper.getUploadDir(context), "again.txt");
		// an earlier upload of the same file broke off
		Files.write(new File(saved.getPath() + ".download").toPath(), "stale part".getBytes(UTF_8));
		String b = "XyZboundary";
		String form = "--" + b + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n/pc/again.txt\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"again.txt\"\r\n\r\nwhole file\r\n--" + b + "--\r\n";
		assertEquals("success", call("POST", "/upload", "multipart/form-data; boundary=" + b, form.getBytes(UTF_8)).body);
		assertEquals("whole file", new String(Files.readAllBytes(saved.toPath()), UTF_8));
	}

	@Test
	public void serverComesUpOnConnectOnceItsPortIsFree() throws Exception {
		server.stop();
		NetworkService second;
		try (ServerSocket busy = new ServerSocket(33455)) {
			second = Robolectric.setupService(NetworkService.class);
		}
		try {
			// the PC's browser refresh connects again
			second.stateManager.connect();
			assertTrue(second.stateManager.connection != null && second.stateManager.connection.isAlive());
			assertEquals(301, get("/").code);
		} finally {
			if (second.stateManager.connection != null) {
				second.stateManager.connection.stop();
			}
			second.stateManager.receiver.unregister();
		}
	}
}
