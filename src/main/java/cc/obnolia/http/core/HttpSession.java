package cc.obnolia.http.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.input.BoundedInputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * One request: headers with lower-case names (the client address under "http-client-ip"),
 * parameters, cookies and the body.
 */
public final class HttpSession {

	private final NanoHTTPD.IHTTPSession session;
	private InputStream body;
	private boolean bodyParsed;

	HttpSession(NanoHTTPD.IHTTPSession session) {
		this.session = session;
	}

	public Map<String, String> getParams() {
		return session.getParms();
	}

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
		return new Cookies();
	}

	/** Reads the body: form fields go to the parameters, a raw POST body to files["postData"]. */
	public void parseBody(Map<String, String> files) throws IOException {
		bodyParsed = true;
		try {
			session.parseBody(files);
		} catch (NanoHTTPD.ResponseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** The request body, as long as the Content-Length says. */
	public InputStream getInputStream() {
		if (body == null) {
			String length = session.getHeaders().get("content-length");
			body = new BoundedInputStream(session.getInputStream(), length == null ? 0 : Long.parseLong(length));
		}
		return body;
	}

	// what the handler left of the body is read away, so the next request on the connection starts clean
	void skipBody() {
		if (!bodyParsed) {
			try {
				while (getInputStream().skip(4096) > 0) {
				}
			} catch (IOException ignored) {
			}
		}
	}

	public final class Cookies {
		public void set(String name, String value) {
			session.getCookies().set(new NanoHTTPD.Cookie(name, value));
		}
	}
}
