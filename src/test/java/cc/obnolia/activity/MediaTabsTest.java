package cc.obnolia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.bitmapfun.ImageDetailActivity;
import cc.obnolia.photo.CursorUtil;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.NetworkService;
import cc.obnolia.utils.FileUtils2;

import com.android.providers.media.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaTabsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> sent = new ArrayList<String>();
	private ChannelBroadcastReceiver bus;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		bus = new ChannelBroadcastReceiver(app, msg -> sent.add(msg.getType() + " " + msg.getPayload()));
	}

	@After
	public void tearDown() {
		bus.unregister();
	}

	private String file(String name, int size) throws Exception {
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f.getPath();
	}

	private String media(Uri uri, String name, String bucket, String title) throws Exception {
		ContentValues row = new ContentValues();
		String path = file(name, 200 * 1024);
		row.put("_data", path);
		row.put("_size", 200 * 1024);
		row.put("date_added", 1000);
		row.put("bucket_display_name", bucket);
		row.put("title", title);
		row.put("artist", "Artist");
		row.put("duration", 3000);
		app.getContentResolver().insert(uri, row);
		return path;
	}

	/**
	 * Turns the main looper until the loaders' background work has shown its result (a view not
	 * there yet counts as not shown); at most 10 s.
	 */
	private static void settle(BooleanSupplier shown) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (!holds(shown) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean holds(BooleanSupplier shown) {
		try {
			return shown.getAsBoolean();
		} catch (NullPointerException notYet) {
			return false;
		}
	}

	private MainFragmentActivity main(BooleanSupplier shown) throws InterruptedException {
		// the tabs of an earlier test's screen are not this one's
		PlayerActivity.firstTabFragment = null;
		PlayerActivity.secondTabFragment = null;
		PlayerActivity.thirdTabFragment = null;
		PlayerActivity.fourthTabFragment = null;
		PlayerActivity.fifthTabFragment = null;
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		settle(shown);
		return main;
	}

	private boolean sentContains(String part) {
		shadowOf(Looper.getMainLooper()).idle();
		for (String s : sent) {
			if (s.startsWith("-1325400059") && s.contains(part.replace("/", "\\/"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void photoTapSendsAndOpensViewer() throws Exception {
		String path = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "Camera", "a");
		MainFragmentActivity main = main(() -> PlayerActivity.firstTabFragment.gridAdapter.getCount() > 0);
		ImageGridFragment photos = (ImageGridFragment) PlayerActivity.firstTabFragment;
		assertEquals(1, photos.gridAdapter.getCount());
		photos.onItemClick(photos.gridView, new View(main), 0, 0);
		assertTrue(sentContains(path));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, CursorUtil.source.getItem(0));
	}

	@Test
	public void noPhotosShowsTheEmptyText() throws Exception {
		main(() -> PlayerActivity.firstTabFragment.emptyView.getVisibility() == View.VISIBLE);
		ImageGridFragment photos = (ImageGridFragment) PlayerActivity.firstTabFragment;
		assertEquals(View.VISIBLE, photos.emptyView.getVisibility());
		assertEquals(app.getString(R.string.image_null), photos.emptyView.getText().toString());
	}

	@Test
	public void galleryListsAlbumsAndOpensOne() throws Exception {
		String path = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "Trips", "b");
		main(() -> PlayerActivity.secondTabFragment.albumList.getAdapter().getCount() > 1);
		GalleryFragment gallery = (GalleryFragment) PlayerActivity.secondTabFragment;
		// the summary entry first, then the one album
		assertEquals(2, gallery.albumList.getAdapter().getCount());
		gallery.albumList.performItemClick(gallery.albumList, 1, 1);
		settle(() -> gallery.imageAdapter.getCount() > 0);
		assertEquals("Trips", gallery.titleText.getText().toString());
		assertEquals(1, gallery.imageAdapter.getCount());
		View cell = gallery.imageAdapter.getView(0, null, gallery.imageGrid);
		gallery.imageGrid.performItemClick(cell, 0, 0);
		assertTrue(sentContains(path));
	}

	@Test
	public void musicTapPlaysOnThePc() throws Exception {
		String path = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "Music", "Song");
		main(() -> PlayerActivity.fourthTabFragment.listView.a.getAdapter().getCount() > 0);
		MusicFragment music = (MusicFragment) PlayerActivity.fourthTabFragment;
		ListView list = music.listView.a;
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Song", ((TextView) row.findViewById(R.id.audio_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		settle(() -> sentContains(path));
		assertTrue(sentContains(path));
		assertEquals(View.VISIBLE, music.stopButton.getVisibility());
	}

	@Test
	public void videoListsAndOpensTheFile() throws Exception {
		String path = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "Movies", "clip");
		MainFragmentActivity main = main(() -> PlayerActivity.thirdTabFragment.adapter.getCount() > 0);
		VideoFragment video = (VideoFragment) PlayerActivity.thirdTabFragment;
		assertEquals(1, video.adapter.getCount());
		View row = video.adapter.getView(0, null, video.listView);
		video.listView.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(path, open.getData().getPath());
	}

	@Test
	public void documentsScannedAfterTheScreenOpenedReachTheTab() throws Exception {
		NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
				service.onBind(new Intent()));
		((BeanCloudApplication) app).bindNetworkService();
		// the start's document scan has ended before the document comes
		settle(() -> !FileUtils2.readValue(service, "document").isEmpty());
		media(MediaStore.Files.getContentUri("external"), "report.pdf", "Documents", "report");
		main(() -> PlayerActivity.fifthTabFragment.progress.getVisibility() == View.VISIBLE);
		DocumentFragment docs = PlayerActivity.fifthTabFragment;
		assertEquals(View.VISIBLE, docs.progress.getVisibility());
		// the scan the tab's adapter asks for when the store's documents change
		service.stateManager.mediaCache.dispatch(-1073217534);
		settle(() -> docs.listView.getVisibility() == View.VISIBLE);
		service.stateManager.receiver.unregister();
		assertEquals(View.VISIBLE, docs.listView.getVisibility());
		assertEquals(1, docs.listView.getAdapter().getCount());
	}

	@Test
	public void viewerSwipeSendsAndDeleteRemoves() throws Exception {
		String first = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.jpg", "Camera", "c");
		String second = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "d.jpg", "Camera", "d");
		CursorUtil.names = new String[] { first, second };
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).putExtra("extra_image", 0)).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager);
		settle(() -> pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		assertTrue(sentContains(second));
		assertTrue(sentContains("\"effect\":2"));
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.current_count)).getText().toString());

		viewer.findViewById(R.id.image_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertTrue(sentContains("deleteImage"));
		android.database.Cursor left = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
		// lets the viewer's image loads end before the next test
		long end = System.currentTimeMillis() + 400;
		settle(() -> System.currentTimeMillis() > end);
	}
}
