package cn.quavilix.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import cn.quavilix.contacts.domain.ContactDetailJson;
import cn.quavilix.phone.IJettyService;
import cn.quavilix.phone.SplashActivity;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.contacts.IccProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The contacts web app deployed by the i-Jetty start, called over HTTP against the contacts provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactServletsTest {
	private static final String base = "http://127.0.0.1:2012/contacts/";
	private ServiceController<IJettyService> jetty;
	private Application app;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(IccProvider.class, "icc");
		// the directory is fixed when the servlet class loads, so the card is the one it names (an
		// earlier test's, maybe); that card starts without quavilix/, as a new phone's
		File card = new File(BaseServlet.SDCARD_BASE_DIR).getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		Path quavilix = card.toPath().resolve("quavilix");
		if (Files.exists(quavilix)) {
			try (Stream<Path> files = Files.walk(quavilix)) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}

		// the launcher installs the web apps and IJettyService deploys them on 127.0.0.1:2012
		System.setProperty("ijetty.host", "127.0.0.1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		jetty = Robolectric.buildService(IJettyService.class).create().startCommand(0, 1);
		// deploying the web apps may take long on a slow machine; at most 30 s
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() throws Exception {
		jetty.destroy();
		for (int i = 0; i < 300 && listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 2012)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private byte[] fetch(String path) throws Exception {
		return read((HttpURLConnection) new URL(base + path).openConnection());
	}

	private String get(String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder(path);
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "utf-8"));
		}
		return new String(fetch(query.toString()), StandardCharsets.UTF_8).trim();
	}

	private String upload(String path, String fileName, byte[] content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		return new String(read(c), StandardCharsets.UTF_8).trim();
	}

	/** Adds a contact through ContactNew and returns its raw contact id. */
	private String add(String name, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "name";
		all[1] = name;
		System.arraycopy(params, 0, all, 2, params.length);
		assertEquals("1", get("contactnew", all));
		return idOf(name);
	}

	private String idOf(String name) {
		try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				"display_name=?", new String[] { name }, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private int count() {
		try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	@Test
	public void newContactWithPhonesAndEmailsShowsInDetail() throws Exception {
		String id = add("Ann Lee", "phone", "13800000001", "phonetype", "2", "phone", "010-555", "phonetype", "1",
				"email", "ann@a.org", "emailtype", "2", "email", "ann@b.org", "emailtype", "1", "im", "12345",
				"imtype", "4", "company", "ACME", "title", "Boss", "note", "hi", "street", "Main St 1",
				"postalCode", "100000", "groupname", "Friends", "star", "1");
		String detail = get("contactdetail", "id", id);
		assertTrue(detail, detail.startsWith("{\"id\":\"" + id + "\",\"star\":\"1\",\"icon\":\"\\/icons\\/icon_df_contact.png\",\"name\":\"Ann Lee\",\"note\":\"hi\",\"company\":\"ACME\",\"title\":\"Boss\",\"street\":\"Main St 1\",\"postalCode\":\"100000\""));
		assertTrue(detail, detail.contains("\"phone\":[{\"phone\":\"13800000001\",\"type\":\"2\"},{\"phone\":\"010-555\",\"type\":\"1\"}]"));
		assertTrue(detail, detail.contains("\"email\":[{\"address\":\"ann@a.org\",\"type\":\"2\"},{\"address\":\"ann@b.org\",\"type\":\"1\"}]"));
		assertTrue(detail, detail.endsWith("\"im\":[{\"type\":\"4\",\"who\":\"12345\"}],\"groupname\":[{\"name\":\"Friends\"}]}"));
		assertEquals("Friends", get("contactgroupfetch", "personid", id));
	}

	@Test
	public void newContactWithoutTypesTakesTheDefaults() throws Exception {
		String id = add("Cat", "phone", "13800000003", "email", "cat@a.org", "im", "555");
		String detail = get("contactdetail", "id", id);
		assertTrue(detail, detail.contains("\"phone\":[{\"phone\":\"13800000003\",\"type\":\"3\"}],\"email\":[{\"address\":\"cat@a.org\",\"type\":\"2\"}]"));
		assertTrue(detail, detail.contains("\"im\":[{\"type\":\"4\",\"who\":\"555\"}]"));
	}

	@Test
	public void updateReplacesTheContactAndStarMarksIt() throws Exception {
		String old = add("Bob", "phone", "111", "phonetype", "2");
		assertEquals("1", get("contactnew", "id", old, "name", "Bobby", "phone", "222", "phonetype", "2"));
		assertEquals(null, idOf("Bob"));
		String id = idOf("Bobby");
		assertEquals("1", get("contactstar", "id", id, "star", "1"));
		String star = get("contactlist", "listtype", "star");
		assertTrue(star, star.contains("\"nm\":\"Bobby\",\"st\":\"1\",\"st_url\":\"\",\"ph\":\"222\""));
		assertEquals(1, count());
	}

	@Test
	public void listsAllStarredGroupSearchAndSim() throws Exception {
		add("Ann", "phone", "13800000001", "phonetype", "2", "star", "1", "groupname", "Friends");
		add("Bob", "phone", "139-0000-0002", "phonetype", "2");
		assertTrue(get("contactlist", "listtype", "all").matches(".*Ann.*Bob.*|.*Bob.*Ann.*"));
		String star = get("contactlist", "listtype", "star");
		assertTrue(star, star.contains("Ann") && !star.contains("Bob"));
		// the left menu hands on the group as the list's query
		String group = find("\"url\":\"(listtype=group&value=\\d+)\"", get("contactdirlist"));
		String members = get("contactlist?" + group);
		assertTrue(members, members.contains("Ann") && !members.contains("Bob"));
		String search = get("contactlist", "listtype", "search", "value", "bo");
		assertTrue(search, search.contains("\"nm\":\"Bob\"") && !search.contains("Ann"));
		assertTrue(get("contactlist", "listtype", "search", "value", "1380").contains("Ann"));
		app.getContentResolver().insert(Uri.parse("content://icc/adn"), values("tag", "Sim Sam", "number", "10086"));
		assertEquals("{\"mata\":[{\"id\":\"1\",\"nm\":\"SimSam\",\"st\":\"0\",\"st_url\":\"\",\"ph\":\"10086\",\"ic\":\"\\/icons\\/ic_ct_df_sim.png\",\"gp\":\"\"}]}",
				get("contactlist", "listtype", "sim"));
		String shortList = get("contactshortlist", "listtype", "all");
		assertTrue(shortList, shortList.contains("\"name\":\"Bob\",\"phone\":\"13900000002\""));
	}

	private static ContentValues values(String... keysAndValues) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			v.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return v;
	}

	@Test
	public void dirListCountsStarredAllAndEachGroup() throws Exception {
		add("Ann", "phone", "1", "phonetype", "2", "star", "1", "groupname", "Friends");
		add("Bob", "phone", "2", "phonetype", "2", "groupname", "Friends");
		add("Cid", "phone", "3", "phonetype", "2");
		String dirs = get("contactdirlist");
		assertTrue(dirs, dirs.startsWith("{\"cata\":[{\"id\":\"d0\",\"tt\":\"加星联系人\",\"num\":\"1\",\"url\":\"listtype=star&value=star\"},"
				+ "{\"id\":\"d1\",\"tt\":\"所有联系人\",\"num\":\"3\",\"url\":\"listtype=all&value=all\"},"
				+ "{\"id\":\"d2\",\"tt\":\"-@-@-\",\"num\":\"\",\"url\":\"#\"},{\"id\":\"g"));
		assertTrue(dirs, dirs.contains("\"tt\":\"Friends\",\"num\":\"2\""));
	}

	@Test
	public void removesByIdAndByGroup() throws Exception {
		String a = add("Ann", "phone", "1", "phonetype", "2");
		String b = add("Bob", "phone", "2", "phonetype", "2");
		add("Cid", "phone", "3", "phonetype", "2", "groupname", "Friends");
		add("Dan", "phone", "4", "phonetype", "2");
		assertEquals("1", get("contactremove", "deletetype", "id", "value", a + "," + b));
		assertEquals(2, count());
		String groupId = find("\"id\":\"(\\d+)\",\"title\":\"Friends\"", get("grouplist"));
		assertEquals("1", get("contactremove", "deletetype", "group", "value", groupId));
		assertEquals(1, count());
		assertTrue(get("contactlist", "listtype", "all").contains("Dan"));
	}

	@Test
	public void groupsAreCreatedRenamedAndRemoved() throws Exception {
		String id = get("groupnew", "groupname", "Work");
		assertEquals(id, get("groupnew", "groupname", "Work"));
		assertEquals("[{\"id\":\"" + id + "\",\"title\":\"Work\"}]", get("grouplist"));
		String person = add("Ann", "phone", "1", "phonetype", "2", "groupname", "Work");
		assertEquals("1", get("groupnew", "groupname", id, "groupnewname", "Office"));
		assertEquals("Office", get("contactgroupfetch", "personid", person));
		assertEquals("-1", get("groupnew", "groupname", "999", "groupnewname", "X"));
		assertEquals("1", get("groupremove", "groupname", id));
		assertEquals("[]", get("grouplist"));
		assertEquals("", get("contactgroupfetch", "personid", person));
	}

	@Test
	public void uploadedIconBecomesTheContactPhoto() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		String reply = upload("contacticonupload", "face.png", png.toByteArray());
		assertTrue(reply, reply.startsWith("{\"icon_file\":\"face.png\",\"icon_url\":\"/contacts/fetchicon?filepathname="));
		String url = find("\"icon_url\":\"/contacts/([^\"]+)\"", reply);
		assertArrayEquals(png.toByteArray(), fetch(url));

		String id = add("Ann", "phone", "13800000001", "phonetype", "2", "icon_file", "face.png");
		assertTrue(get("contactdetail", "id", id).contains("\"icon\":\"\\/contacts\\/fetchicon?personid=" + id + "\""));
		byte[] photo = fetch("fetchicon?personid=" + id);
		byte[] help = fetch("fetchicon?personid=999");
		assertTrue(photo.length > 0 && help.length > 0);
		assertFalse(Arrays.equals(photo, help));
		assertArrayEquals(photo, fetch("fetchicon?contact_number=%2B8613800000001"));
		assertEquals("\u0089PNG", new String(fetch("fetchicon?contact_number=ME"), 0, 4, StandardCharsets.ISO_8859_1));
		// a path outside the contacts directory gets the default icon
		assertArrayEquals(help, fetch("fetchicon?filepathname=" + BaseServlet.SDCARD_BASE_DIR + "/../x.png"));
		// an update without a new icon keeps the photo
		assertEquals("1", get("contactnew", "id", id, "name", "Anna", "phone", "2", "phonetype", "2"));
		assertArrayEquals(photo, fetch("fetchicon?personid=" + idOf("Anna")));
	}

	@Test
	public void exportedGroupImportsBack() throws Exception {
		add("张三", "phone", "13800000001", "phonetype", "2", "email", "z@a.org", "emailtype", "1", "im", "777", "imtype", "4",
				"company", "ACME", "title", "Boss", "note", "a;b", "street", "Main St", "postalCode", "100000",
				"groupname", "Friends");
		add("Bob", "phone", "2", "phonetype", "2");
		String groupId = find("\"id\":\"(\\d+)\",\"title\":\"Friends\"", get("grouplist"));
		String before = get("contactdetail", "id", idOf("张三")).replaceAll("\"id\":\"\\d+\"", "");

		byte[] vcf = fetch("export?type=" + groupId);
		String text = new String(vcf, StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\n") && text.contains("FN:张三\r\n")
				&& text.contains("TEL;TYPE=CELL:13800000001\r\n") && text.contains("CATEGORIES:Friends\r\n"));
		assertFalse(text, text.contains("Bob"));

		assertEquals("1", get("contactremove", "deletetype", "id", "value", idOf("张三") + "," + idOf("Bob")));
		assertEquals("1", get("groupremove", "groupname", groupId));
		assertEquals("1", upload("contactimport", "friends.vcf", vcf));
		assertEquals(1, count());
		assertEquals(before, get("contactdetail", "id", idOf("张三")).replaceAll("\"id\":\"\\d+\"", ""));
	}

	@Test
	public void importsVCard21WithQuotedPrintable() throws Exception {
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E6=9D=8E;=E5=9B=\r\n"
				+ "=9B\r\nTEL;CELL;VOICE:13800000009\r\nEMAIL;HOME:li@a.org\r\nNOTE:first\r\n line\r\nEND:VCARD\r\n";
		assertEquals("1", upload("contactimport", "one.vcf", card.getBytes(StandardCharsets.UTF_8)));
		String detail = get("contactdetail", "id", idOf("四 李"));
		assertTrue(detail, detail.contains("\"phone\":[{\"phone\":\"13800000009\",\"type\":\"2\"}],\"email\":[{\"address\":\"li@a.org\",\"type\":\"1\"}]"));
		assertTrue(detail, detail.contains("\"note\":\"first line\""));
		String export = get("contactexportdirlist");
		assertTrue(export, export.contains("\"url\":\"\\/contacts\\/export?type=ALL\"") && export.contains("type=STAR"));
		assertTrue(get("export?type=ALL").contains("N:李;四;;;\r\n"));
		// a contact without a name is left out of the short list
		upload("contactimport", "noname.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nTEL:555\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
		String shortList = get("contactshortlist", "listtype", "all");
		assertTrue(shortList, shortList.contains("\"name\":\"四 李\",\"phone\":\"13800000009\"") && !shortList.contains("555"));
	}

	@Test
	public void badRequestsChangeNothing() throws Exception {
		add("Ann", "phone", "1", "phonetype", "2");
		assertEquals(new ContactDetailJson().toString(), get("contactdetail", "id", "abc"));
		assertEquals("{\"mata\":[]}", get("contactlist", "listtype", "nosuch"));
		assertEquals("-1", get("contactnew", "name", "NoPhone"));
		assertEquals("-1", get("contactstar", "star", "1"));
		assertEquals("-1", get("contactremove", "deletetype", "id", "value", ""));
		assertEquals("1", upload("contactimport", "empty.vcf", new byte[0]));
		assertEquals("-1", upload("contactimport", "broken.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Eve\r\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals("-1", upload("contactimport", "junk.vcf", "hello\r\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals("-1", upload("contactimport", "v4.vcf", "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Eve\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, count());
	}
}
