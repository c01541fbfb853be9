package cc.obnolia.http.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * One request, as WebServer reads it.
 */
public class HttpSession {
	/** The request's cookies; set adds one to the response. */
	public static final class Cookies {
		private final NanoHTTPD.CookieHandler handler;

		Cookies(NanoHTTPD.CookieHandler handler) {
			this.handler = handler;
		}

		public void set(String name, String value) {
			handler.set(name, value, 30);
		}
	}

	private final NanoHTTPD.IHTTPSession session;

	HttpSession(NanoHTTPD.IHTTPSession session) {
		this.session = session;
	}

	public Map<String, String> getParams() {
		return session.getParms();
	}

	/** Header names in lower case; "http-client-ip" holds the client's address. */
	public Map<String, String> getHeaders() {
		return session.getHeaders();
	}

	public String getUri() {
		return session.getUri();
	}

	public String getQueryString() {
		return session.getQueryParameterString();
	}

	public HttpMethod getMethod() {
		return HttpMethod.valueOf(session.getMethod().name());
	}

	public Cookies getCookies() {
		return new Cookies(session.getCookies());
	}

	/** Reads the body; a raw POST body lands in files under "postData". */
	public void parseBody(Map<String, String> files) throws IOException {
		try {
			session.parseBody(files);
		} catch (NanoHTTPD.ResponseException e) {
			throw new IOException(e);
		}
	}

	public InputStream getInputStream() {
		return session.getInputStream();
	}
}
