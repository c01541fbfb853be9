package cn.quavilix.ebooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The e-book servlets called over HTTP, with the Android context handed in as i-Jetty does. */
@RunWith(RobolectricTestRunner.class)
public class EbookServletsTest {
	private Server server;
	private String base;
	private File sd;

	@Before
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		sd = Environment.getExternalStorageDirectory();
		// a mounted card with free space, as on a phone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
		new File(sd, "quavilix/ebooks").mkdirs();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ebookdir", "EBOOK;Novels").commit();
		write("EBOOK/a.txt");
		write("EBOOK/sub/b.epub");
		write("EBOOK/song.mp3");
		write("Novels/c.pdf");

		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/ebooks");
		context.setAttribute("org.mortbay.ijetty.context", app);
		context.addServlet(DirList.class, "/dirlist");
		context.addServlet(EbookList.class, "/ebooklist");
		context.addServlet(FileUpload.class, "/fileupload");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/ebooks/";
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private void write(String path) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "book".getBytes(StandardCharsets.UTF_8));
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(base + path).openConnection());
	}

	@Test
	public void dirListCountsTheBooksOfEachConfiguredDir() throws Exception {
		String body = get("dirlist");
		assertTrue(body, body.startsWith("{\"cata\":["));
		assertTrue(body, body.contains("\"url\":\"-#-#-\""));
		assertTrue(body, body.contains("\"tt\":\"EBOOK\",\"num\":\"2\""));
		assertTrue(body, body.contains("\"tt\":\"Novels\",\"num\":\"1\""));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("ebooknumber", 0));
	}

	@Test
	public void ebookListKeepsBookExtensionsOnly() throws Exception {
		String body = get("ebooklist?listtype=dir&value=EBOOK");
		assertTrue(body, body.contains("\"nm\":\"a.txt\"") && body.contains("\"nm\":\"b.epub\""));
		assertTrue(body, !body.contains("song.mp3"));
		String all = get("ebooklist?listtype=dir&value=sdcard");
		assertTrue(all, all.contains("c.pdf") && all.contains("a.txt"));
		assertTrue(get("ebooklist?listtype=search&value=b").contains("\"nm\":\"b.epub\""));
		assertEquals("{\"mata\":[]}", get("ebooklist?listtype=other"));
	}

	@Test
	public void uploadWithoutTaskIdIsRefused() throws Exception {
		assertEquals("-1", post("fileupload", "x.txt"));
	}

	private String post(String path, String fileName) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n";
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return read(c).trim();
	}
}
