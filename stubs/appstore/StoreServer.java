/*
 * Stand-in for the app stores that the catalog servlets of cn.quavilix.apps query, which can't be
 * had here: api.appchina.com, api.eoemarket.com, nduoa.com, and the .example hosts that serve the
 * category and GO lists. It is a small HTTP proxy on 127.0.0.1: start() points the JVM's standard
 * proxy settings (http.proxyHost, http.proxyPort) at it, so requests for those hosts come here and
 * none leaves the machine. It answers each store's paths (categories, lists by category and by
 * subject, top, latest, recommend, search with paging) from catalog.json beside it, filtering,
 * sorting and paging by the request, and serves each app's APK under /apk/<id>.apk.
 */
package appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class StoreServer implements HttpHandler {
	/** The stores' ids for a whole kind: eoe 1 and 2, nduoa 83 and 82. */
	private static final Map<String, String> KINDS = Map.of("1", "app", "2", "game", "83", "app", "82", "game");
	private final HttpServer server;
	private final List<Map<String, Object>> categories, subjects, apps;

	@SuppressWarnings("unchecked")
	public StoreServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(StoreServer.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8)) {
			Map<String, Object> catalog = (Map<String, Object>) JSONValue.parse(in);
			categories = (List<Map<String, Object>>) catalog.get("categories");
			subjects = (List<Map<String, Object>>) catalog.get("subjects");
			apps = (List<Map<String, Object>>) catalog.get("apps");
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts on a free port and makes it the JVM's HTTP proxy. */
	public static StoreServer start() throws IOException {
		StoreServer store = new StoreServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + store.port());
		return store;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		Map<String, String> p = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String kv : uri.getRawQuery().split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		// eoe carries its route in the s parameter, the others in the path; /key/value pairs follow the operation
		String route = p.containsKey("s") ? p.get("s").replaceFirst("^quavilix/", "")
				: uri.getPath().replaceFirst("^/((cooperate|co/[^/]+|apps)/)?", "");
		String[] seg = route.split("/");
		for (int i = 1; i + 1 < seg.length; i += 2) {
			p.put(seg[i], seg[i + 1]);
		}
		String op = seg[0].replaceFirst("\\.(json|txt)$", "");
		String arg = seg.length > 1 ? seg[1].replaceFirst("\\.(apk|txt)$", "") : "";
		String kind = KINDS.get(p.getOrDefault("cid", ""));
		try {
			switch (op) {
			case "apk":
				apk(ex, find(apps, arg));
				return;
			case "category":
				send(ex, "cata", "recommend".equals(p.get("type")) ? subjects : filter(categories, c -> arg.equals(c.get("kind"))));
				return;
			case "categories":
				if (kind == null) {
					throw new IllegalArgumentException(route);
				}
				send(ex, "cata", filter(categories, c -> c.get("kind").equals(kind)));
				return;
			case "appchinagamedir":
			case "appchinasoftdir":
				String dir = op.endsWith("gamedir") ? "game" : "app";
				send(ex, "cata", filter(categories, c -> dir.equals(c.get("kind"))));
				return;
			case "subjects":
			case "special":
				send(ex, "cata", subjects);
				return;
			case "apps":
				list(ex, host, p, inCategory(p.get("categoryId")), "rating");
				return;
			case "categoryapps":
				list(ex, host, p, inCategory(p.get("cid")), null);
				return;
			case "go":
				list(ex, host, p, inCategory(arg), "downloads");
				return;
			case "subjectsapps":
				list(ex, host, p, inSubject(p.get("pid")), null);
				return;
			case "specialApks":
				list(ex, host, p, inSubject(p.get("id")), "dt");
				return;
			case "recommend":
				list(ex, host, p, p.containsKey("id") ? inSubject(p.get("id")) : ofKind(kind).and(a -> Boolean.TRUE.equals(a.get("recommend"))), null);
				return;
			case "latest":
				list(ex, host, p, ofKind(kind), "dt");
				return;
			case "top":
				list(ex, host, p, ofKind(kind), "downloads");
				return;
			case "apks":
				list(ex, host, p, kind != null ? ofKind(kind) : inCategory(p.get("cid")), "2".equals(p.get("sort")) ? "downloads" : "dt");
				return;
			case "search":
				String q = p.getOrDefault("q", "").toLowerCase();
				list(ex, host, p, a -> (a.get("aN") + " " + a.get("des") + " " + a.get("pN")).toLowerCase().contains(q), null);
				return;
			default:
				throw new IllegalArgumentException(route);
			}
		} catch (IllegalArgumentException e) {
			ex.sendResponseHeaders(404, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, Object> find(List<Map<String, Object>> from, String id) {
		for (Map<String, Object> m : from) {
			if (m.get("id").equals(id)) {
				return m;
			}
		}
		throw new IllegalArgumentException("no id " + id);
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> from, Predicate<Map<String, Object>> keep) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : from) {
			if (keep.test(m)) {
				out.add(m);
			}
		}
		return out;
	}

	private Predicate<Map<String, Object>> inCategory(String id) {
		find(categories, id);
		return a -> id.equals(a.get("cid"));
	}

	private Predicate<Map<String, Object>> inSubject(String id) {
		find(subjects, id);
		return a -> ((List<?>) a.get("subjects")).contains(id);
	}

	private Predicate<Map<String, Object>> ofKind(String kind) {
		if (kind == null) {
			throw new IllegalArgumentException("no kind");
		}
		return a -> kind.equals(find(categories, (String) a.get("cid")).get("kind"));
	}

	/** Sorts by the field, highest first, then pages by start and size, or by page and maxsize. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void list(HttpExchange ex, String host, Map<String, String> p, Predicate<Map<String, Object>> keep, String sort) throws IOException {
		List<Map<String, Object>> found = filter(apps, keep);
		if (sort != null) {
			found.sort(Comparator.comparing((Map<String, Object> a) -> (Comparable) a.get(sort)).reversed());
		}
		int size = Integer.parseInt(p.getOrDefault("size", p.getOrDefault("maxsize", "30")));
		// nduoa counts start from 1, appchina from 0
		int from = p.containsKey("page") ? (Integer.parseInt(p.get("page")) - 1) * size
				: Integer.parseInt(p.getOrDefault("start", "0")) - (host.startsWith("nduoa") ? 1 : 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> a : found.subList(Math.min(Math.max(from, 0), found.size()), Math.min(Math.max(from, 0) + size, found.size()))) {
			JSONObject row = new JSONObject();
			row.putAll(a);
			row.put("tp", find(categories, (String) a.get("cid")).get("nm"));
			row.put("sz", String.format("%.1fKB", ((Number) a.get("bytes")).doubleValue() / 1024));
			row.put("apk", "http://" + host + "/apk/" + a.get("id") + ".apk");
			rows.add(row);
		}
		send(ex, "mata", rows);
	}

	@SuppressWarnings("unchecked")
	private static void send(HttpExchange ex, String key, List<Map<String, Object>> rows) throws IOException {
		JSONObject body = new JSONObject();
		body.put(key, rows);
		write(ex, "application/json;charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** The package's bytes: its name repeated to the catalog's size. */
	private static void apk(HttpExchange ex, Map<String, Object> app) throws IOException {
		byte[] name = ((String) app.get("pN")).getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[((Number) app.get("bytes")).intValue()];
		for (int i = 0; i < body.length; i++) {
			body[i] = name[i % name.length];
		}
		write(ex, "application/vnd.android.package-archive", body);
	}

	private static void write(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
