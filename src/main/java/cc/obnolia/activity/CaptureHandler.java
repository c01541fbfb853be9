/*
 * Runs a camera decode loop: the constructor starts a DecodeThread and the camera preview, then
 * asks the camera for one preview frame, delivered to the decode thread's handler. Results come
 * back here as decode_succeeded or decode_failed. A failure requests the next frame at once, while
 * a success hands the result to the activity and waits for restart_preview. The state field gates
 * restarts, and quitSynchronously sets it to DONE, stops the camera and shuts down the decode
 * thread.
 */
package cc.obnolia.activity;

import android.os.Handler;
import android.os.Message;

import cc.obnolia.R;
import cc.obnolia.zxing.DecodeThread;
import cc.obnolia.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

public final class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    /**
     * Holds a DecodeState value; restartPreviewAndDecode only acts while it is SUCCESS.
     */
    private int state;

    CaptureHandler(CaptureActivity activity, Collection decodeFormats,
                   Map baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, baseHints,
                characterSet, new cc.obnolia.zxing.CameraSource(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
        // request the first frame.
        state = DecodeState.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        // The cameraManager field is assigned just above because restartPreviewAndDecode reads it.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private void restartPreviewAndDecode() {
        // A restart while a frame is pending (PREVIEW) or after quitting (DONE) is ignored, so
        // only one frame request is outstanding at a time.
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler());
            activity.drawViewfinder();
        }
    }

    public final void quitSynchronously() {
        state = DecodeState.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(),
                R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        // Drops results the decode thread posted before it stopped, so handleResult or a new frame
        // request does not run after shutdown.
        removeMessages(R.id.decode_failed);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                state = DecodeState.SUCCESS;
                activity.handleResult((com.google.zxing.Result) message.obj);
                break;
            case R.id.decode_failed:
                // Asks for another frame straight away, so sampling continues until one decodes.
                state = DecodeState.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler());
                break;
            default:
                break;
        }
    }

}
