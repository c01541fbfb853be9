package cc.obnolia.zxing;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Hears the points the decoder finds in a frame and has the viewfinder redrawn.
 */
public final class CameraSource implements ResultPointCallback {
	private final ViewfinderView viewfinderView;

	public CameraSource(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.postInvalidate();
	}
}
