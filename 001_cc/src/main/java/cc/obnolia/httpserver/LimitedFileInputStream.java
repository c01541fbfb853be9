package cc.obnolia.httpserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file stream that reports the length of the requested range as available.
 */
final class LimitedFileInputStream extends FileInputStream {
	final WebServer server;
	final long length;

	LimitedFileInputStream(WebServer server, File file, long length) throws FileNotFoundException {
		super(file);
		this.server = server;
		this.length = length;
	}

	@Override
	public int available() {
		return (int) length;
	}
}
