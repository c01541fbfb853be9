package cn.quavilix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import appstore.StoreServer;

import cn.quavilix.phone.SplashActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app-store catalog servlets and the APK install over HTTP, with the stores stood in for by appstore.StoreServer. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogTest {
	private StoreServer store;
	private Server server;
	private String base;
	private File resourceapps;

	@Before
	public void start() throws Exception {
		store = StoreServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the i-Jetty start prepares the card before the web apps load
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		resourceapps = new File(Environment.getExternalStorageDirectory(), "quavilix/resourceapps");
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/apps");
		context.setAttribute("org.mortbay.ijetty.context", app);
		for (Class<?> c : new Class<?>[] { EoeGameDir.class, NduoAppList.class, NduoGameTop.class, EoeAppSearch.class, NduoAppSearch.class,
				AppChinaAppList.class, AppInstall.class, ProcessServlet.class }) {
			context.addServlet(c.getName(), "/" + c.getSimpleName().toLowerCase());
		}
		server.setHandler(context);
		server.start();
		// not 127.0.0.1: the servlets answer a loopback caller from local files
		base = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/apps/";
	}

	@After
	public void stop() throws Exception {
		server.stop();
		store.stop();
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (c.getResponseCode() != 200) {
			return "" + c.getResponseCode();
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Points the proxy at a closed port, as when the stores are out of reach. */
	private static void storeUnreachable() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + s.getLocalPort());
		}
	}

	@Test
	public void categoryListComesFromTheStoreThenFromTodaysCache() throws Exception {
		String games = get("eoegamedir");
		assertTrue(games, games.contains("\"Puzzle\"") && games.contains("\"Racing\"") && !games.contains("\"Tools\""));
		File cache = new File(resourceapps, "eoe_game_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".json");
		// the servlet writes the cache on its own thread after replying
		for (int i = 0; i < 50 && cache.length() < games.getBytes(StandardCharsets.UTF_8).length; i++) {
			Thread.sleep(100);
		}
		assertEquals(games, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
		storeUnreachable();
		assertEquals(games, get("eoegamedir"));
		// a loopback caller gets the local file
		Files.write(new File(resourceapps, "21.json").toPath(), "{\"mata\":[]}".getBytes(StandardCharsets.UTF_8));
		base = base.replace("localhost", "127.0.0.1");
		assertEquals("{\"mata\":[]}", get("appchinaapplist?cataid=21"));
	}

	@Test
	public void subjectListTopListAndSearchAreFilteredByTheStore() throws Exception {
		String subject = get("nduoapplist?subjectid=6");
		assertTrue(subject, subject.contains("Block Drop") && subject.contains("Street Kart") && !subject.contains("Torch"));
		String top = get("nduogametop");
		assertTrue(top, top.indexOf("Word Grid") < top.indexOf("Block Drop") && top.indexOf("Block Drop") < top.indexOf("Street Kart"));
		assertTrue(top, !top.contains("Torch"));
		String found = get("eoeappsearch?keyword=" + URLEncoder.encode("e-book", "UTF-8"));
		assertTrue(found, found.contains("Pocket Reader") && !found.contains("Torch"));
		// the keyword reaches the store as typed: a percent sign stays, a plus is no space
		for (String search : new String[] { "eoeappsearch", "nduoappsearch" }) {
			assertEquals("{\"mata\":[]}", get(search + "?keyword=" + URLEncoder.encode("100%", "UTF-8")));
			assertEquals("{\"mata\":[]}", get(search + "?keyword=" + URLEncoder.encode("txt+and", "UTF-8")));
		}
	}

	@Test
	public void apkFromTheStoreIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String apkurl = URLEncoder.encode("http://nduoa.com/apk/1001.apk", "UTF-8");
		assertEquals("1", get("appinstall?taskid=9&apkurl=" + apkurl));
		assertEquals("100", get("processservlet?taskid=9"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(24000, new File(install.getData().getPath()).length());
		// stop=true on the install call itself ends the download without installing
		assertEquals("", get("appinstall?taskid=10&stop=true&apkurl=" + apkurl));
		assertEquals("100", get("processservlet?taskid=10"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unreachableStoreGivesTheFallbackAndBadSubjectIdsAreRefused() throws Exception {
		assertEquals("400", get("nduoapplist?subjectid=" + URLEncoder.encode("../../../x", "UTF-8")));
		assertEquals("-1", get("appchinaapplist?subjectid=" + URLEncoder.encode("../x", "UTF-8")));
		// an id the store does not know is answered like an unreachable store
		assertTrue(get("nduoapplist?subjectid=99").startsWith("{'mata': [{'aN': '安豆苗'"));
		storeUnreachable();
		assertTrue(get("eoeappsearch?keyword=torch").startsWith("{'mata': [{'aN': '安豆苗'"));
		assertTrue(get("nduogametop").startsWith("{'cata': [{'ic'"));
	}
}
