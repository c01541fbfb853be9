package cc.obnolia.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cc.obnolia.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: the frame of the part that is decoded.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF00C853);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager != null) {
			canvas.drawRect(cameraManager.getFramingRect(getWidth(), getHeight()), paint);
		}
	}
}
