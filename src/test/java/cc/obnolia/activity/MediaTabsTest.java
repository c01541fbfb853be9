package cc.obnolia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
		main(() -> PlayerActivity.fourthTabFragment.listView.wrappedList.getAdapter().getCount() > 0);
		MusicFragment music = (MusicFragment) PlayerActivity.fourthTabFragment;
		ListView list = music.listView.wrappedList;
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
	public void viewerSwipeSendsAndDeleteRemovesTheFileAndItsPage() throws Exception {
		String first = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.jpg", "Camera", "c");
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "d.jpg", "Camera", "d");
		MainFragmentActivity main = main(() -> PlayerActivity.firstTabFragment.gridAdapter.getCount() > 1);
		ImageGridFragment photos = (ImageGridFragment) PlayerActivity.firstTabFragment;
		// newest first: d.jpg, then c.jpg
		photos.onItemClick(photos.gridView, new View(main), 0, 0);
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager);
		settle(() -> pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		assertTrue(sentContains(first));
		assertTrue(sentContains("\"effect\":2"));
		TextView counter = (TextView) viewer.findViewById(R.id.current_count);
		assertEquals("2/2", counter.getText().toString());

		viewer.findViewById(R.id.image_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertTrue(sentContains("deleteImage"));
		android.database.Cursor left = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
		assertFalse(new File(first).exists());
		// the photos tab reloads its list, then the viewer rebuilds its pages (200 ms after the delete)
		settle(() -> CursorUtil.source.getCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("1/1", counter.getText().toString());
		assertEquals(1, pager.getAdapter().getCount());
		// lets the viewer's image loads end before the next test
		long end = System.currentTimeMillis() + 400;
		settle(() -> System.currentTimeMillis() > end);
	}

	/** A JPEG of one colour in the app's files. */
	private String photo(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	/** Opens the viewer on a list of the one photo and closes it once its page shows; gives the page's middle pixel. */
	private int viewerShows(String path) throws Exception {
		CursorUtil.names = new String[] { path };
		ActivityController<ImageDetailActivity> viewer = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(app, ImageDetailActivity.class).putExtra("extra_image", 0)).setup();
		settle(() -> shown(viewer.get()) != null);
		Bitmap shown = shown(viewer.get());
		viewer.pause().stop().destroy();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/** The bitmap the viewer's only page shows, or null while it loads. */
	private static Bitmap shown(ImageDetailActivity viewer) {
		ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.pager);
		Drawable drawable = ((ImageView) pager.getChildAt(0).findViewById(R.id.imageView)).getDrawable();
		if (drawable instanceof TransitionDrawable) {
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void viewerOnAnotherListShowsItsOwnPhoto() throws Exception {
		// the gallery's album viewer showed beach.jpg on its first page
		assertTrue(Color.blue(viewerShows(photo("beach.jpg", Color.BLUE))) > 200);
		// then the photos tab opens its own first photo
		assertTrue(Color.red(viewerShows(photo("IMG_0001.jpg", Color.RED))) > 200);
	}
}
