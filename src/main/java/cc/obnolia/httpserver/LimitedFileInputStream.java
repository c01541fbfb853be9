package cc.obnolia.httpserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** A file read for at most the given number of bytes; skip() moves in the file without using them up. */
final class LimitedFileInputStream extends FileInputStream {

	private long remaining;

	LimitedFileInputStream(WebServer server, File file, long length) throws FileNotFoundException {
		super(file);
		remaining = length;
	}

	@Override
	public int available() {
		return (int) remaining;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		remaining--;
		return super.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int n = super.read(b, off, (int) Math.min(len, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}
}
