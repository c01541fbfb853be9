package cc.obnolia.httpserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A multipart/x-mixed-replace body of JPEG frames of the screen. No screen capture can run here, so
 * each frame is the top window of the package given to WebServer.setBaseDir, drawn to JPEG; the
 * stream ends when there is no such window.
 */
final class MjpegStream extends InputStream {

	private final String boundary;
	private byte[] frame = new byte[0];
	private int pos;
	private int frames;

	MjpegStream(String boundary) {
		this.boundary = boundary;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (pos >= frame.length && !nextFrame()) {
			return -1;
		}
		int n = Math.min(len, frame.length - pos);
		System.arraycopy(frame, pos, b, off, n);
		pos += n;
		return n;
	}

	private boolean nextFrame() throws IOException {
		if (frames++ > 0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return false;
			}
		}
		View window = topWindow();
		if (window == null || window.getWidth() == 0 || window.getHeight() == 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
		bitmap.recycle();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes("US-ASCII"));
		jpeg.writeTo(out);
		out.write("\r\n".getBytes("US-ASCII"));
		frame = out.toByteArray();
		pos = 0;
		return true;
	}

	private static View topWindow() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View view = windows.getRootView(names[i]);
			if (view != null && view.getContext().getPackageName().equals(WebServer.baseDir)) {
				return view;
			}
		}
		return null;
	}
}
