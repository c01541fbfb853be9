/*
 * Stand-in for the cloud relay of the app's remote mode, which can't be had here: the server whose
 * address the scanned QR code carries and that joins the phone to the PC's browser. A small HTTP
 * server on 127.0.0.1 that keeps what it is sent:
 *   GET  /short/<id>            the QR code's short link: the body is the long invite URL
 *   GET  /invite?id=<id>        the invite: {"channelUrl": the channel the phone long-polls}
 *   GET  /mock/<device>         the debug screen's invite for that device: {"inviteurl": ...}
 *   GET  /channel               long poll: the PC's waiting commands as a JSON array of JSON
 *                               strings, or an empty body after 5 s
 *   POST /channel               a phone message (gzip when large), kept for the PC
 *   POST /upload, /app/pdflib/convert   a file from the phone, kept; the answer is its URL. The
 *                               document conversion is the relay's own renderer, not rebuilt: the
 *                               document is kept as sent.
 *   GET  /files/<n>/<name>      a kept file, whole or from a Range "bytes=N-"
 *   GET  /pc, POST /pc          the PC's side: takes the phone's messages, queues a command
 * start() also sets the system property obnolia.relay to its address, the setting that points the
 * app's debug screen here.
 */
package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class RelayServer implements HttpHandler {
	private final HttpServer server;
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
	/** The phone's messages, in the order they came. */
	public final List<String> received = new ArrayList<String>();
	/** The files sent to /upload and /app/pdflib/convert; index n is /files/n/<name>. */
	public final List<byte[]> files = new ArrayList<byte[]>();
	/** How many long polls the phone has made. */
	public volatile int polls;

	public RelayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts on a free port and points the obnolia.relay setting at it. */
	public static RelayServer start() throws IOException {
		RelayServer relay = new RelayServer(0);
		System.setProperty("obnolia.relay", relay.url());
		return relay;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("obnolia.relay");
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	/** Queues a PC command (a JSON object) for the phone's next poll. */
	public void offer(String command) {
		commands.offer(command);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		boolean post = "POST".equals(ex.getRequestMethod());
		try {
			if (path.startsWith("/short/")) {
				answer(ex, 200, url() + "/invite?id=" + path.substring(7));
			} else if (path.equals("/invite") && query != null && query.startsWith("id=")) {
				answer(ex, 200, "{\"channelUrl\":\"" + url() + "/channel?" + query + "\"}");
			} else if (path.startsWith("/mock/")) {
				answer(ex, 200, "{\"inviteurl\":\"" + url() + "/invite?id=" + ex.getRequestURI().getRawPath().substring(6) + "\"}");
			} else if (path.equals("/channel") && post) {
				InputStream in = ex.getRequestBody();
				if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
					in = new GZIPInputStream(in);
				}
				synchronized (received) {
					received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				answer(ex, 200, "");
			} else if (path.equals("/pc") && post) {
				offer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				answer(ex, 200, "");
			} else if (path.equals("/channel")) {
				polls++;
				List<String> batch = new ArrayList<String>();
				String first = commands.poll(5, TimeUnit.SECONDS);
				if (first != null) {
					batch.add(first);
					commands.drainTo(batch);
				}
				answer(ex, 200, batch.isEmpty() ? "" : org.json.simple.JSONValue.toJSONString(batch));
			} else if (path.equals("/pc")) {
				synchronized (received) {
					answer(ex, 200, org.json.simple.JSONValue.toJSONString(new ArrayList<String>(received)));
					received.clear();
				}
			} else if ((path.equals("/upload") || path.equals("/app/pdflib/convert")) && post) {
				String name = query.replaceAll(".*name=([^&]*).*", "$1");
				synchronized (files) {
					files.add(ex.getRequestBody().readAllBytes());
					answer(ex, 200, url() + "/files/" + (files.size() - 1) + "/" + name);
				}
			} else if (path.startsWith("/files/")) {
				byte[] file;
				synchronized (files) {
					file = files.get(Integer.parseInt(path.split("/")[2]));
				}
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
				ex.getResponseHeaders().set("Accept-Ranges", "bytes");
				if (range != null) {
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				}
				send(ex, range == null ? 200 : 206, Arrays.copyOfRange(file, from, file.length));
			} else {
				answer(ex, 404, "");
			}
		} catch (InterruptedException | RuntimeException e) {
			answer(ex, 400, e.toString());
		}
	}

	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
