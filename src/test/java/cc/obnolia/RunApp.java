package cc.obnolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.contacts.IccProvider;
import com.android.providers.media.MediaProvider;
import com.android.providers.telephony.SmsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cc.obnolia.activity.SplashActivity;
import cc.obnolia.service.NetworkService;

/**
 * The start (not a test; run by the profile "run": mvn -q test -Prun -Drun.seconds=N). Starts the
 * launcher (-Drun.launcher=cn.quavilix.phone.SplashActivity for the i-Jetty part), and the services
 * it starts, on a device set up as this machine (Wi-Fi 127.0.0.1, mounted storage with a few files,
 * the MediaStore stand-in), follows the screens it opens while the main looper turns for the given
 * seconds, then prints the screen and its texts and writes target/run/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setSSID("localhost");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a card of 4 GB with 2 GB free (StatFs reports nothing for a path not registered)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		for (String name : new String[] { "Music/song.mp3", "Documents/notes.pdf" }) {
			File f = new File(Environment.getExternalStorageDirectory(), name);
			f.getParentFile().mkdirs();
			new FileOutputStream(f).close();
		}
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// the photo is a real JPEG over the app's 50 KB photo limit, indexed in the MediaStore
		// stand-in as the host's media scanner does
		File photo = new File(camera, "photo.jpg");
		int[] pixels = new java.util.Random(1).ints(320 * 240).toArray();
		Bitmap picture = Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put("_data", photo.getPath());
		row.put("_size", photo.length());
		row.put("date_added", photo.lastModified() / 1000);
		row.put("bucket_display_name", camera.getName());
		row.put("title", "photo");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(IccProvider.class, "icc");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		System.setProperty("ijetty.host", "127.0.0.1");
		appstore.StoreServer.start();
		System.out.println("cloud relay stand-in: " + relay.RelayServer.start().url());
		NetworkService service = Robolectric.setupService(NetworkService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
				service.onBind(new Intent(app, NetworkService.class)));
		// one instance a service, as on a phone: the splash's bind (listed among the started
		// services too) reaches the one bound above, a later start the running one
		Map<String, Service> services = new HashMap<>();
		services.put(NetworkService.class.getName(), service);

		String launcher = System.getProperty("run.launcher", SplashActivity.class.getName());
		Activity screen = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
		long end = System.currentTimeMillis() + 1000L * Long.getLong("run.seconds", 10);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
			}
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null && started.getComponent() != null) {
				String name = started.getComponent().getClassName();
				if (!services.containsKey(name)) {
					Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
					services.put(name, Robolectric.buildService(type, started).create().startCommand(0, 1).get());
				} else if (services.get(name) != service) {
					services.get(name).onStartCommand(started, 0, 1);
				}
			}
			Thread.sleep(50);
		}

		System.out.println("screen: " + screen.getClass().getSimpleName());
		if (screen instanceof FragmentActivity) {
			for (Object f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
				if (f != null) System.out.println("page: " + f.getClass().getSimpleName());
			}
		}
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/run/screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
