package cc.obnolia.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import cc.obnolia.R;

import java.io.IOException;

/**
 * The scanner's camera over android.hardware.Camera: opens it on the preview surface, runs the
 * preview and hands one preview frame at a time to the decode thread.
 */
public final class CameraManager {
	private Camera camera;
	private boolean previewing;
	private int cameraId = -1;
	private int manualWidth;
	private int manualHeight;

	public CameraManager(Context context) {
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	/** Starts the preview of the opened camera. */
	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	/** The next preview frame goes to handler as R.id.decode: arg1 width, arg2 height, obj the NV21 data. */
	public synchronized void requestPreviewFrame(final Handler handler) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera frameCamera) {
					Camera.Size size = frameCamera.getParameters().getPreviewSize();
					handler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/** The part of a width x height frame that is decoded: the manual size centred, else all of it. */
	public synchronized Rect getFramingRect(int width, int height) {
		if (manualWidth <= 0) {
			return new Rect(0, 0, width, height);
		}
		int w = Math.min(manualWidth, width);
		int h = Math.min(manualHeight, height);
		return new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}

	public synchronized void setManualFramingRect(int width, int height) {
		manualWidth = width;
		manualHeight = height;
	}

	public synchronized void setManualCameraId(int id) {
		cameraId = id;
	}
}
