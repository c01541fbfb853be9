/*
 * Runs a camera screen that decodes a scanned code and forwards the decoded text to the channel
 * receiver, then waits for a message saying whether the connection succeeded. A new camera manager
 * is built in each onResume and closed in onPause. The camera opens either at once, when the
 * preview surface outlived the pause, or later from surfaceCreated; hasSurface tells the two cases
 * apart. initCamera2 opens the driver and creates the CaptureHandler, and handleResult takes a
 * decoded result. onMessage closes the screen on either outcome, passing a failure result back on
 * the failure type.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.zxing.AmbientLightManager;
import cc.obnolia.zxing.BeepManager;
import cc.obnolia.zxing.InactivityTimer;
import cc.obnolia.zxing.IntentDecodeFormats;
import cc.obnolia.zxing.IntentDecodeHints;
import cc.obnolia.zxing.ViewfinderView;
import cc.obnolia.zxing.camera.CameraManager;

import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * Listens to surface lifecycle callbacks to know when the preview can start, and to service
 * messages to learn how the connection went.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, MessageListener {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Created only after the camera driver opens, and cleared in onPause after quitSynchronously;
     * getHandler returns null while it is unset.
     */
    private CaptureHandler decodeHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to choose between
     * opening the camera now and waiting for the callback, and onPause reads it to decide whether
     * to remove the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    private ViewfinderView viewfinderView;
    private LinearLayout statusView;
    /**
     * Holds the preview area, which handleResult hides once a code has been read.
     */
    private RelativeLayout cameraView = null;

    private String characterSet;

    /**
     * Created in onCreate with this activity as listener and unregistered in onDestroy;
     * handleResult sends the scanned text through it.
     */
    ChannelBroadcastReceiver receiver;
    TextView scanText;

    /**
     * Decode formats requested by a SCAN intent, or null; handed to CaptureHandler when it is
     * created, together with the hints and character set below.
     */
    private Collection decodeFormats;
    private Map decodeHints;


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * Only the first creation opens the camera; a repeat callback while hasSurface is already true
     * is ignored.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            // A null holder is only logged here; initCamera2 then rejects it with
            // IllegalStateException.
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }

        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume install the callback and wait for
        // surfaceCreated, instead of opening the camera at once.
        hasSurface = false;
    }

    /**
     * Opens the camera on the given surface and creates the decode handler if none exists. If the
     * camera is already open it returns, which covers a surfaceCreated that arrives after onResume
     * has opened it. Any IOException or RuntimeException shows a toast and closes the screen.
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is built only after openDriver returns normally, so a failed open leaves
            // it null.
            if (decodeHandler == null) {
                decodeHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            Toast.makeText(this, "Camera unavailable", Toast.LENGTH_LONG).show();
            finish();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            Toast.makeText(this, "Camera unavailable", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Returns null while the camera is closed, or before the first successful open after a resume.
     */
    public final Handler getHandler() {
        return decodeHandler;
    }

    /**
     * Resets the inactivity timer, plays feedback, records an analytics event and sends the text
     * to the receiver with the same message type that TestActivity uses. It then swaps the preview
     * for the status and text views while the screen waits for onMessage.
     */
    public final void handleResult(com.google.zxing.Result rawResult) {
        inactivityTimer.onActivity();
        beepManager.playBeepAndVibrate();
        Log.d(TAG, "Result test:" + rawResult.getText());
        TCAgent.onEvent(this, "ResultQRcode");
        receiver.sendMessage(new ServiceMessage(-805240832, rawResult.getText()));
        statusView.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.GONE);
        scanText.setVisibility(View.VISIBLE);
    }

    public final void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public final CameraManager getCameraManager() {
        return cameraManager;
    }

    final ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Sets up the parts that live for the whole activity: the receiver, the timer, the beep and
     * light managers, and the views. The camera manager is left to onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during scanning so the preview does not stop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_scan);
        receiver = new ChannelBroadcastReceiver(this, this);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        scanText = (TextView)findViewById(R.id.captureScanTxt);
        statusView = (LinearLayout) findViewById(R.id.scan_qrcode_status);
        cameraView = (RelativeLayout) findViewById(R.id.camera_view);
        ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        // The scan line scales its height from 0 to full, with width fixed. Over 1200 ms with a
        // linear interpolator, it restarts forever because the repeat count is -1.
        ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        animation1.setRepeatCount(-1);
        animation1.setRepeatMode(Animation.RESTART);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setDuration(1200);
        scanLine.startAnimation(animation1);
    }

    /**
     * Releases what onCreate created, with the timer shut down before the receiver is
     * unregistered.
     */
    protected void onDestroy() {
        inactivityTimer.shutdown();
        receiver.unregister();
        super.onDestroy();
    }

    /**
     * Stops the decode handler before closing the camera driver it was given, then releases the
     * timer, light and beep resources.
     */
    protected void onPause() {
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }

        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // The callback is removed only when the surface is already gone. While the surface exists
        // the callback stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

        super.onPause();
    }

    protected void onResume() {
        super.onResume();

        // A fresh manager is made on each resume because onPause closed the previous driver; the
        // viewfinder is given it before the camera opens.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Cleared so that initCamera2 builds a new handler for this manager.
        decodeHandler = null;

        viewfinderView.setVisibility(View.VISIBLE);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera2(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        // Light sensing starts with this resume's manager and is stopped again in onPause.
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        Intent intent = getIntent();

        // Reset on each resume; only a SCAN intent sets the formats again.
        decodeFormats = null;
        characterSet = null;

        if (intent != null) {

            if ("com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
                // Scan the formats the intent requested.
                decodeFormats = IntentDecodeFormats.parseDecodeFormats(intent);
                decodeHints = IntentDecodeHints.parseDecodeHints(intent);

                // A manual framing size is applied only when both extras exist and both are
                // positive. For example, 0 by 300 is ignored and the default framing stays.
                if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
                    int width = intent.getIntExtra("SCAN_WIDTH", 0);
                    int height = intent.getIntExtra("SCAN_HEIGHT", 0);
                    if (width > 0 && height > 0) {
                        cameraManager.setManualFramingRect(width, height);
                    }
                }

                if (intent.hasExtra("SCAN_CAMERA_ID")) {
                    // The default of -1 means a missing or negative id leaves the camera choice to
                    // the manager.
                    int cameraId = intent.getIntExtra("SCAN_CAMERA_ID", -1);
                    if (cameraId >= 0) {
                        cameraManager.setManualCameraId(cameraId);
                    }
                }
            }

            // The character set is read from any intent, not only from SCAN requests.
            characterSet = intent.getStringExtra("CHARACTER_SET");
        }
    }

    /**
     * Every close, including the camera-failure path in initCamera2, slides out with the
     * left-to-right animation pair.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
    }

    @Override
    public final void onMessage(ServiceMessage message) {
        // Only two message types have an effect; null and any other type are ignored.
        if (message != null) {
            switch (message.getType()) {
                case -1325400064: // connection failed
                    TCAgent.onEvent(this, "CONNECTERROR");
                    // On failure the flag is cleared and "-1" is returned under the key qrresult
                    // before the screen closes.
                    BeanCloudApplication.hasActiveActionMode = false;
                    Intent intent = new Intent(this, ConnectActivity.class);
                    intent.putExtra("qrresult", "-1");
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
                    break;
                // On success the connect screen under this scanner, which hears it too, opens the
                // main screen, and this scanner is closed.
                case -1610612736: // connected
                    finish();
                    // Replaces the left-to-right pair that finish just applied with the
                    // right-to-left pair.
                    overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
                    break;
                default:
                    break;
            }
        }
    }
}
