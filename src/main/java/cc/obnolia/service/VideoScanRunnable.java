package cc.obnolia.service;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A false flag makes run a no-op; clearing it before scanning means a request set during a scan
 * yields another pass.
 */
final class VideoScanRunnable implements Runnable {
    final ScanManager worker;
    AtomicBoolean running;

    private VideoScanRunnable(ScanManager scanManager) {
        this.worker = scanManager;
        this.running = new AtomicBoolean(false);
    }

    VideoScanRunnable(ScanManager worker, byte b) {
        this(worker);
    }

    @Override
    public final void run() {
        while (running.compareAndSet(true, false)) {
            this.worker.scanVideos();
        }
    }
}
