package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.quavilix.phone.waiter.MutilCastService;

/** The i-Jetty start, its server on 127.0.0.1:2012 with the apps and e-books web apps, and discovery. */
@RunWith(RobolectricTestRunner.class)
public class IJettyServerTest {
	private static final String BASE = "http://127.0.0.1:2012";
	private Application app;
	private ServiceController<IJettyService> jetty;

	@Before
	public void startFromLauncher() throws Exception {
		System.setProperty("ijetty.host", "127.0.0.1");
		app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(IJettyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MutilCastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new File(app.getFilesDir(), "home/webapps/ebooks/WEB-INF/web.xml").isFile());
		jetty = Robolectric.buildService(IJettyService.class).create().startCommand(0, 1);
		// deploying the web apps may take long on a slow machine; at most 30 s
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() throws Exception {
		jetty.destroy();
		for (int i = 0; i < 300 && listening(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void secondStartGoesToTheServerScreen() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SplashActivity.GUIDE_SHOWN, true).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SpiritActivity.class.getName(), next.getComponent().getClassName());
		android.view.ViewGroup content = Robolectric.buildActivity(SpiritActivity.class, next).setup().get()
				.findViewById(android.R.id.content);
		assertEquals("Open http://127.0.0.1:2012/ on your PC", ((android.widget.TextView) content.getChildAt(0)).getText());
	}

	@Test
	public void appsWebApp() throws Exception {
		File sd = storage(new File(cn.quavilix.apps.BaseServlet.SDCARD_BASE_DIR));
		File apk = new File(sd, "demo.apk");
		write(apk, "apk bytes");
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.demo";
		pkg.versionName = "1.2";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.sourceDir = apk.getPath();
		pkg.applicationInfo.flags = ApplicationInfo.FLAG_HAS_CODE;
		shadowOf(app.getPackageManager()).installPackage(pkg);

		String list = get("/apps/applist?listtype=user");
		assertTrue(list, list.contains("\"pN\":\"com.example.demo\"") && list.contains("\"tp\":\"user\""));
		assertTrue(list, list.contains("\"apk\":\"" + apk.getPath().replace("/", "\\/") + "\""));
		assertTrue(get("/apps/appdirlist").startsWith("{\"cata\":[{"));
		assertTrue(get("/apps/appbackuplistonpc").contains("com.example.demo"));
		assertEquals("apk bytes", get("/apps/apkdown?apk=" + URLEncoder.encode(apk.getPath(), "utf-8")));
		assertTrue(get("/apps/fetchicon?packagename=com.example.demo").startsWith("\u0089PNG"));

		assertEquals("1", get("/apps/appuninstall?packagename=com.example.demo"));
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.demo", delete.getDataString());

		assertEquals("1", upload("/apps/appinstall?taskid=t1", "game.apk", "new apk"));
		assertEquals("100", get("/apps/processservlet?taskid=t1"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("new apk", read(new File(install.getData().getPath())));

		assertEquals("-1", get("/apps/fetchicon?packagename=no.such.app"));
		assertEquals("-1", get("/apps/appuninstall"));
		assertEquals("-1", get("/apps/processservlet"));
		assertEquals("-1", get("/apps/apkdown?apk=" + URLEncoder.encode(new File(sd, "../x.apk").getPath(), "utf-8")));
	}

	@Test
	public void ebooksWebApp() throws Exception {
		File sd = storage(new File(cn.quavilix.ebooks.BaseServlet.ebookRootDir));
		assertEquals("1", get("/ebooks/bookdirset?bookdir=Books%3BiReader"));
		assertEquals("Books", PreferenceManager.getDefaultSharedPreferences(app).getString("ebookdir", null));
		assertTrue(new File(sd, "Books").isDirectory());
		assertEquals("-1", get("/ebooks/bookdirset?bookdir=iReader"));
		assertTrue(get("/ebooks/sdcarddirlist").contains("Books~"));

		assertEquals("1", upload("/ebooks/fileupload?taskid=b1", "tale.txt", "once upon a time"));
		File book = new File(cn.quavilix.ebooks.BaseServlet.ebookRootDir, "tale.txt");
		assertEquals("once upon a time", read(book));
		String dirs = get("/ebooks/dirlist");
		assertTrue(dirs, dirs.startsWith("{\"cata\":[") && dirs.contains("listtype=dir&value=Books"));
		String books = get("/ebooks/ebooklist?listtype=dir&value=quavilix/ebooks");
		assertTrue(books, books.contains("tale.txt") && books.contains("\\/icons\\/txt.png"));
		assertTrue(get("/icons/txt.png").startsWith("\u0089PNG"));

		assertEquals("1", get("/ebooks/fileremove?filePathName=" + URLEncoder.encode(book.getPath(), "utf-8")));
		assertFalse(book.exists());
		File outside = File.createTempFile("book", ".txt");
		assertEquals("-1", get("/ebooks/fileremove?filePathName=" + URLEncoder.encode(outside.getPath(), "utf-8")));
		assertTrue(outside.delete());
	}

	@Test
	public void discoveryAnswersProbe() throws Exception {
		ServiceController<MutilCastService> discovery = Robolectric.buildService(MutilCastService.class).create().startCommand(0, 1);
		DatagramSocket pc = new DatagramSocket(new InetSocketAddress("127.0.0.1", 9090));
		pc.setSoTimeout(5000);
		byte[] probe = "pc,online".getBytes();
		pc.send(new DatagramPacket(probe, probe.length, InetAddress.getByName("127.0.0.1"), 6969));
		DatagramPacket reply = new DatagramPacket(new byte[256], 256);
		pc.receive(reply);
		assertEquals(Build.MODEL + ",127.0.0.1,online", new String(reply.getData(), 0, reply.getLength()));
		pc.receive(reply);
		assertEquals("pc,127.0.0.1,online", new String(reply.getData(), 0, reply.getLength()));
		discovery.destroy();
		pc.receive(reply);
		assertEquals(Build.MODEL + ",127.0.0.1,offline", new String(reply.getData(), 0, reply.getLength()));
		pc.close();
	}

	/** Makes the given folder's storage root the mounted external storage, with room to spare. */
	private static File storage(File dir) {
		File sd = dir.getParentFile().getParentFile();
		dir.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		return sd;
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 2012)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String get(String path) throws Exception {
		return read(new URL(BASE + path).openStream());
	}

	private static String upload(String path, String name, String content) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = conn.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n").getBytes("utf-8"));
		out.close();
		return read(conn.getInputStream());
	}

	private static String read(File file) throws Exception {
		return read(new java.io.FileInputStream(file));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toString("ISO-8859-1");
	}

	private static void write(File file, String content) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("utf-8"));
		}
	}
}
