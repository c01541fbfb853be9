package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The i-Jetty guide and help screens. */
@RunWith(RobolectricTestRunner.class)
public class IJettyScreensTest {

	@Test
	public void guideTurnsPagesThenGoesToTheServerScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ImageScrollView.currentPage = 0;
		guide.findViewById(R.id.guide_left).performClick();
		assertEquals(1, ImageScrollView.currentPage);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_left).getVisibility());
		guide.findViewById(R.id.guide_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
		assertEquals(SpiritActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean(SplashActivity.GUIDE_SHOWN, false));
	}

	@Test
	public void helpShowsTheBundledPage() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals("file:///android_asset/link.html", shadowOf((WebView) help.findViewById(R.id.helptext)).getLastLoadedUrl());
		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
	}
}
