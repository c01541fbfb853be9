package cc.obnolia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.messages.smsReceiveListener.SmsService;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older screens: connection state with disconnect, no network, feedback. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> sent = new ArrayList<Integer>();
	private ChannelBroadcastReceiver bus;

	@Before
	public void listen() {
		bus = new ChannelBroadcastReceiver(app, msg -> sent.add(msg.getType()));
	}

	@After
	public void stop() {
		bus.unregister();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkScreenDisconnectsAndFollowsTheLink() {
		BeanCloudApplication.hasActiveActionMode = true;
		BeanCloudApplication.flagC = false;
		NetworkActivity activity = Robolectric.setupActivity(NetworkActivity.class);
		TextView type = (TextView) activity.findViewById(R.id.ivNetworkTypeText);
		assertEquals(app.getString(R.string.connect_type_remote), type.getText().toString());
		activity.findViewById(R.id.btnNetworkDisconnect).performClick();
		idle();
		assertTrue(sent.contains(-1325400057));
		// the service's direct-link report turns the screen to the local link
		bus.sendMessage(new cc.obnolia.service.ServiceMessage(-1325400055));
		idle();
		assertEquals(app.getString(R.string.connect_type_local), type.getText().toString());
		// losing the network opens the no-network screen
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(DisconnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!BeanCloudApplication.hasActiveActionMode);
	}

	@Test
	public void noNetworkScreenOpensSettingsAndExitStopsServices() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DisconnectActivity activity = Robolectric.setupActivity(DisconnectActivity.class);
		activity.findViewById(R.id.setwifi).performClick();
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(activity).getNextStartedActivity().getAction());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(NetworkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(SmsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void feedbackScreenSendsAndLists() {
		FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
		((EditText) activity.findViewById(R.id.etFeedbackText)).setText("hello");
		activity.findViewById(R.id.btnFeedbackSend).performClick();
		idle();
		assertTrue(sent.contains(-1325400059));
		ListView list = (ListView) activity.findViewById(R.id.tvFeedbackList);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hello", ((TextView) row.findViewById(R.id.tvFeedbackReplyText)).getText().toString());
	}

	@Test
	public void jettyAboutShowsVersionAndOpensFeedback() throws Exception {
		cn.quavilix.phone.AboutActivity about = Robolectric.setupActivity(cn.quavilix.phone.AboutActivity.class);
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				((TextView) about.findViewById(cn.quavilix.phone.R.id.version_text)).getText().toString());
		about.findViewById(cn.quavilix.phone.R.id.feedback_button).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
