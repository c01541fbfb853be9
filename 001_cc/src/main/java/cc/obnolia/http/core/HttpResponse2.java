package cc.obnolia.http.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

/**
 * A response; a stream's length is taken from available().
 */
public class HttpResponse2 extends NanoHTTPD.Response {
	public HttpResponse2(HttpStatus status, String mimeType, InputStream data) {
		super(status, mimeType, data, available(data));
	}

	public HttpResponse2(HttpStatus status, String mimeType, String text) {
		this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
	}

	public HttpResponse2(HttpStatus status, String mimeType, byte[] data) {
		super(status, mimeType, new ByteArrayInputStream(data), data.length);
	}

	private static long available(InputStream data) {
		try {
			return data.available();
		} catch (IOException e) {
			return -1;
		}
	}

	public void setChunked() {
		setChunkedTransfer(true);
	}
}
