package cc.obnolia.http.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

/**
 * A response; a stream's length is what it says is available, unless the response is chunked.
 */
public class HttpResponse extends NanoHTTPD.Response {

	public HttpResponse(HttpStatus status, String mimeType, InputStream data) {
		super(status, mimeType, data, available(data));
	}

	public HttpResponse(HttpStatus status, String mimeType, String text) {
		this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
	}

	public HttpResponse(HttpStatus status, String mimeType, byte[] data) {
		this(status, mimeType, new ByteArrayInputStream(data));
	}

	public void setChunked() {
		setChunkedTransfer(true);
	}

	// NanoHTTPD writes the Content-Length line itself, from this header when it is set
	@Override
	protected void printHeader(PrintWriter pw, String key, String value) {
		if (!"content-length".equalsIgnoreCase(key)) {
			super.printHeader(pw, key, value);
		}
	}

	private static long available(InputStream data) {
		try {
			return data.available();
		} catch (IOException e) {
			return -1;
		}
	}
}
