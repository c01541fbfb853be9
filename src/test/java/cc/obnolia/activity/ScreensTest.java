package cc.obnolia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.ServiceMessage;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@org.junit.Before
	public void notConnected() {
		BeanCloudApplication.hasActiveActionMode = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent splashNext() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1300));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private ConnectActivity connect() {
		ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
		idle();
		return activity;
	}

	private Fragment page(android.support.v4.app.FragmentActivity a, int frame) {
		return a.getSupportFragmentManager().findFragmentById(frame);
	}

	@Test
	public void splashShowsGuideOnFirstRunThenConnect() {
		assertEquals(GuideActivity.class.getName(), splashNext().getComponent().getClassName());
		StorageHelper.setGuideShown(app);
		assertEquals(ConnectActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	@Test
	public void splashWithoutSdCardCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void guidePagesOnAndStartsConnect() {
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		guide.findViewById(R.id.btn_next_guide).performClick();
		guide.findViewById(R.id.btn_next_guide).performClick();
		assertEquals(2, guide.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
		guide.findViewById(R.id.btn_start).performClick();
		idle();
		assertEquals(ConnectActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StorageHelper.isGuideShown(app));
	}

	@Test
	public void connectPageFollowsWifi() {
		wifi(true);
		assertTrue(page(connect(), R.id.connect_frame) instanceof ConnectInfoFragment);
		wifi(false);
		assertTrue(page(connect(), R.id.connect_frame) instanceof DisconnectFragment);
	}

	@Test
	public void connectGoesToMainWhenServiceReportsConnection() {
		ConnectActivity activity = connect();
		activity.messageService.sendMessage(new ServiceMessage(-1325400055));
		idle();
		assertTrue(BeanCloudApplication.hasActiveActionMode);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// a web connection's second report, the PC's "o", opens no second main screen
		activity.messageService.sendMessage(new ServiceMessage(-1610612736));
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void eachDrawerPageOpens() {
		ConnectActivity activity = connect();
		int[] items = { R.id.nav_setting, R.id.nav_feedback, R.id.nav_about };
		Class<?>[] pages = { SettingsFragment.class, FeedbackFragment.class, AboutFragment.class };
		for (int i = 0; i < items.length; i++) {
			activity.findViewById(items[i]).performClick();
			idle();
			assertEquals(pages[i], page(activity, R.id.connect_frame).getClass());
		}
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		idle();
		assertTrue(page(main, R.id.main_frame) instanceof PlayerActivity);
		main.findViewById(R.id.nav_connect_mode).performClick();
		idle();
		assertTrue(page(main, R.id.main_frame) instanceof NetworkFragment);
		main.onBackPressed();
		idle();
		assertTrue(page(main, R.id.main_frame) instanceof PlayerActivity);
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}

		@Implementation
		protected static Camera open(int cameraId) {
			return open();
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void scannerWithABusyCameraSaysSoAndCloses() {
		CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
		assertNotNull(ShadowToast.getLatestToast());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void mainTabsAndExit() {
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = c.get();
		idle();
		assertEquals(5, PlayerActivity.viewPager.getAdapter().getCount());
		assertEquals("Music", PlayerActivity.viewPager.getAdapter().getPageTitle(3));
		final List<Integer> sent = new ArrayList<Integer>();
		ChannelBroadcastReceiver server = new ChannelBroadcastReceiver(app, msg -> sent.add(msg.getType()));
		main.findViewById(R.id.nav_exit).performClick();
		idle();
		assertTrue(sent.contains(-1325400057));
		assertTrue(main.isFinishing());
		assertNull(MainFragmentActivity.instance);
		server.unregister();
	}

	@Test
	public void settingsStoresTheChosenStorage() {
		ConnectActivity activity = connect();
		activity.findViewById(R.id.nav_setting).performClick();
		idle();
		activity.findViewById(R.id.file_storage).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.phone_space).getRootView();
		String root = BeanCloudApplication.storageRoots[0];
		dialog.findViewById(R.id.phone_space).performClick();
		dialog.findViewById(R.id.dlg_ok).performClick();
		assertEquals(root, StorageHelper.getStorageLocation(activity));
	}

	@Test
	public void feedbackIsSentAndListed() {
		ConnectActivity activity = connect();
		activity.findViewById(R.id.nav_feedback).performClick();
		idle();
		final List<Integer> sent = new ArrayList<Integer>();
		ChannelBroadcastReceiver server = new ChannelBroadcastReceiver(app, msg -> sent.add(msg.getType()));
		((EditText) activity.findViewById(R.id.etFeedbackText)).setText("hello");
		activity.findViewById(R.id.btnFeedbackSend).performClick();
		idle();
		assertTrue(sent.contains(-1325400059));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFeedbackList).getVisibility());
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.tvFeedbackList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hello", ((TextView) row.findViewById(R.id.tvFeedbackReplyText)).getText().toString());
		// left and opened again, the page lists what was sent
		activity.findViewById(R.id.nav_setting).performClick();
		idle();
		activity.findViewById(R.id.nav_feedback).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFeedbackList).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.feedback_null).getVisibility());
		server.unregister();
	}
}
