package cc.obnolia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.utils.FileUtils2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service as the application binds it, driven by PC messages through the local channel's
 * inbox; the replies are read from its outbox, as the browser reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
	BeanCloudApplication app;
	NetworkService service;
	File music;

	@Before
	public void setUp() throws Exception {
		app = (BeanCloudApplication) RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		music = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		music.getParentFile().mkdirs();
		RandomAccessFile f = new RandomAccessFile(music, "rw");
		f.setLength(200 * 1024);
		f.close();
		ContentValues row = new ContentValues();
		row.put("_data", music.getPath());
		row.put("_size", music.length());
		row.put("duration", 180000);
		row.put("title", "song");
		app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

		service = Robolectric.buildService(NetworkService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
				service.onBind(new Intent()));
		LocalChannel.getInstance().setEnabled(true);
		long end = System.currentTimeMillis() + 10000;
		while (FileUtils2.readValue(service, "music").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	@After
	public void tearDown() {
		// the bus outlives the test's application: this service must not hear the next test
		service.stateManager.receiver.unregister();
		LocalChannel.getInstance().setEnabled(false);
	}

	/**
	 * Sends one PC message into the inbox and returns the phone's first reply of the given type
	 * whose text holds mark, or null when none comes within 10 s.
	 */
	JSONObject ask(String pcMessage, String replyType, String mark) {
		LocalChannel.getInstance().offerInMailbox(pcMessage);
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			JSONArray batch = JSON.parseArray(LocalChannel.getInstance().pollMessage());
			for (int i = 0; i < batch.size(); i++) {
				JSONObject reply = JSON.parseObject(batch.getString(i));
				if (replyType.equals(reply.getString("type")) && reply.toJSONString().contains(mark)) {
					return reply;
				}
			}
		}
		return null;
	}

	@Test
	public void applicationBindsServiceAndReachesItsScanManager() {
		app.bindNetworkService();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(service, app.getNetworkService());
		assertSame(service.stateManager.mediaCache, app.getServiceState());
	}

	@Test
	public void musicListComesBackForMediaInTheStore() {
		JSONObject data = ask("{\"type\":\"requestFileList\",\"data\":\"music\"}", "fileList", music.getPath())
				.getJSONObject("data");
		assertEquals("music", data.getString("fileType"));
		assertEquals("song", data.getJSONArray("files").getJSONObject(0).getString("name"));
	}

	@Test
	public void deletedMusicLeavesDiskStoreAndList() throws Exception {
		String listed = ask("{\"type\":\"requestFileList\",\"data\":\"music\"}", "fileList", music.getPath())
				.getJSONObject("data").getJSONArray("files").getJSONObject(0).getString("path");
		LocalChannel.getInstance().offerInMailbox("{\"type\":\"deleteMusic\",\"data\":[\"" + listed + "\"]}");
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 10000;
		while (service.stateManager.mediaCache.pendingMusic.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(music.exists());
		assertEquals(0, app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
		// the cached list drops it until the next scan
		JSONObject reply = ask("{\"type\":\"requestFileList\",\"data\":\"music\"}", "fileList", "\"music\"");
		assertFalse(reply.toJSONString().contains(music.getPath()));
	}

	@Test
	public void countsGoOutAfterAScan() {
		service.stateManager.mediaCache.scanMusic();
		assertEquals(1, ask("", "countInfo", "music").getJSONObject("data").getIntValue("music"));
	}

	@Test
	public void renameMovesFileAndItsStoreRow() {
		String dir = music.getParent();
		JSONObject reply = ask("{\"type\":\"fileRename\",\"data\":{\"path\":\"" + dir
				+ "\",\"oldName\":\"song.mp3\",\"newName\":\"tune.mp3\"}}", "fileOperateStatus", dir);
		assertEquals(1, reply.getJSONObject("data").getIntValue("status"));
		assertTrue(new File(dir, "tune.mp3").exists());
		assertEquals(1, app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				"_data=?", new String[] {dir + "/tune.mp3"}, null).getCount());
		// a name already taken is refused
		JSONObject again = ask("{\"type\":\"fileRename\",\"data\":{\"path\":\"" + dir
				+ "\",\"oldName\":\"tune.mp3\",\"newName\":\"tune.mp3\"}}", "fileOperateStatus", dir + "/tune");
		assertEquals(-1, again.getJSONObject("data").getIntValue("status"));
	}

	@Test
	public void deleteOfAFileOfNoKnownTypeAnswersDone() throws Exception {
		File log = new File(music.getParent(), "old.log");
		log.createNewFile();
		JSONObject reply = ask("{\"type\":\"fileDelete\",\"data\":{\"files\":[\"" + log + "\"]}}", "fileOperateStatus", "old.log");
		assertEquals(1, reply.getJSONObject("data").getIntValue("status"));
		assertFalse(log.exists());
	}

	@Test
	public void storageListNamesTheFilesOfADirectory() {
		JSONObject reply = ask("{\"type\":\"getStorageList\",\"data\":\"" + music.getParent() + "\"}", "storageList", music.getParent());
		assertTrue(reply.toJSONString().contains("song.mp3"));
		// only the exact command name is taken
		assertNull(WebMessages.requestFromMap(JSON.parseObject("{\"type\":\"List\"}")));
	}

	@Test
	public void feedbackIsKeptAndListed() {
		LocalChannel.getInstance().offerInMailbox("{\"type\":\"feedback\",\"data\":{\"content\":\"hello\"}}");
		JSONObject reply = ask("{\"type\":\"requestFeedback\"}", "feedbackList", "hello");
		assertEquals("hello", reply.getJSONArray("data").getJSONObject(0).getString("content"));
	}

	@Test
	public void notificationStatusPutsServiceInForeground() {
		Intent intent = new Intent("cn.beancloud.action.NOTIFICATION_MANAGER");
		intent.putExtra("notifi_status", 2);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void trackWithoutArtistGoesOutAsJson() {
		JSONObject data = JSON.parseObject(WebMessages.sendMusicMessage("/ts1" + music.getPath(), "song", null)).getJSONObject("data");
		assertEquals("song", data.getString("name"));
		assertEquals("", data.getString("author"));
		assertEquals("", JSON.parseObject(WebMessages.countInfoMessage("")).getString("data"));
	}
}
