/*
 * Calls ScanManager.scanVideos while the running flag can be switched from true to false, so a
 * flag set during a scan gives one further pass.
 */
package cc.obnolia.service;

import java.util.concurrent.atomic.AtomicBoolean;

final class VideoScanRunnable implements Runnable {
    final ScanManager worker;
    AtomicBoolean running;

    VideoScanRunnable(ScanManager scanManager) {
        this.worker = scanManager;
        this.running = new AtomicBoolean(false);
    }

    @Override
    public final void run() {
        while (running.compareAndSet(true, false)) {
            this.worker.scanVideos();
        }
    }
}
