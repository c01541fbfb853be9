/*
 * Calls ScanManager.scanPhotos each time it can clear a true running flag. A flag set again during
 * a scan causes exactly one more pass.
 */
package cc.obnolia.service;

import java.util.concurrent.atomic.AtomicBoolean;

final class PhotoScanRunnable implements Runnable {
    final ScanManager worker;
    AtomicBoolean running;

    PhotoScanRunnable(ScanManager scanManager) {
        this.worker = scanManager;
        this.running = new AtomicBoolean(false);
    }

    @Override
    public final void run() {
        while (running.compareAndSet(true, false)) {
            this.worker.scanPhotos();
        }
    }
}
