package cc.obnolia.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.StorageHelper;
import cc.obnolia.activity.MainFragmentActivity;
import cc.obnolia.messages.smsReceiveListener.SmsService;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.NetworkService;
import cc.obnolia.utils.FileUtils2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.providers.telephony.SmsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone events that go to the PC: a new SMS, a call state change, an installed app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<JSONObject> toPc = new ArrayList<JSONObject>();
	private ChannelBroadcastReceiver bus;

	@Before
	public void listen() {
		bus = new ChannelBroadcastReceiver(app, msg -> {
			if (msg.getType() == -1325400059) toPc.add(JSON.parseObject((String) msg.getPayload()).getJSONObject("data"));
		});
	}

	@After
	public void stop() {
		bus.unregister();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sms(String address, String body) {
		ContentValues row = new ContentValues();
		row.put("address", address);
		row.put("body", body);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
		idle();
	}

	@Test
	public void newSmsGoesToThePc() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		sms("10086", "old");
		Robolectric.buildService(SmsService.class).create();
		sms("5551234", "hello");
		// only the message that came after the start
		assertEquals(1, toPc.size());
		assertEquals("5551234", toPc.get(0).getString("title"));
		assertEquals("hello", toPc.get(0).getString("body"));
	}

	@Test
	public void callStateChangesGoToThePc() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the system makes the receiver that the manifest names and hands it the broadcast
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		String name = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(app, intent);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		idle();
		// the idle state given on registration is no event
		assertEquals(2, toPc.size());
		assertEquals("ringing", toPc.get(0).getString("body"));
		assertEquals("5551234", toPc.get(1).getString("title"));
		assertEquals("idle", toPc.get(1).getString("body"));
	}

	@Test
	public void installedAppRescansTheAppList() throws Exception {
		NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class),
				service.onBind(new Intent()));
		((BeanCloudApplication) app).bindNetworkService();
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		idle();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.tool";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = File.createTempFile("tool", ".apk").getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tool")));
		idle();
		long end = System.currentTimeMillis() + 10000;
		while (!FileUtils2.readValue(app, "app").contains("com.example.tool") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(FileUtils2.readValue(app, "app").contains("com.example.tool"));
		// its icon (the system's default, not a plain bitmap) is cached for the PC's list
		assertTrue(new File(StorageHelper.getTempDir(app), "com.example.tool.png").length() > 0);
		main.finish();
		service.stateManager.receiver.unregister();
	}
}
