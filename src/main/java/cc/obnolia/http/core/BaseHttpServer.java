package cc.obnolia.http.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP server under WebServer, on port 33455; the HTTP work is done by NanoHTTPD.
 */
public abstract class BaseHttpServer extends NanoHTTPD {

	private final File tempDir;

	public BaseHttpServer(String tempDir) {
		super(33455);
		this.tempDir = new File(tempDir);
		setTempFileManagerFactory(new TempFileManagerFactory() {
			@Override
			public TempFileManager create() {
				return new TempFiles();
			}
		});
	}

	public final void startServerTask(Runnable task) {
		task.run();
	}

	/** Starts listening; a server that already listens stays as it is. */
	@Override
	public synchronized void start() throws IOException {
		if (!isAlive()) {
			super.start(SOCKET_READ_TIMEOUT, true);
		}
	}

	public abstract HttpResponse serve(HttpSession session);

	@Override
	public final Response serve(IHTTPSession session) {
		HttpSession httpSession = new HttpSession(session);
		HttpResponse res = serve(httpSession);
		httpSession.skipBody();
		return res;
	}

	// the server encodes its own gzip where it wants it
	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}

	private final class TempFiles implements TempFileManager {
		private final List<TempFile> files = new ArrayList<TempFile>();

		@Override
		public void clear() {
			for (TempFile file : files) {
				try {
					file.delete();
				} catch (Exception ignored) {
				}
			}
			files.clear();
		}

		@Override
		public TempFile createTempFile(String hint) throws Exception {
			TempFile file = new DefaultTempFile(tempDir);
			files.add(file);
			return file;
		}
	}
}
