package cc.obnolia.httpserver;

import java.io.InputStream;

/**
 * The screen stream's body. Only its shape is here so that WebServer builds: with no frame
 * source yet it ends at once; the stream is the web-server work.
 */
final class MjpegStream extends InputStream {
	final String boundary;

	MjpegStream(String boundary) {
		this.boundary = boundary;
	}

	@Override
	public int read() {
		return -1;
	}
}
