/*
 * Calls ScanManager.scanDocuments each time the running flag is found true, clearing the flag each
 * time. A flag set again during a scan triggers one more pass.
 */
package cc.obnolia.service;

import java.util.concurrent.atomic.AtomicBoolean;

final class DocumentScanRunnable implements Runnable {
    final ScanManager worker;
    AtomicBoolean running;

    DocumentScanRunnable(ScanManager scanManager) {
        this.worker = scanManager;
        this.running = new AtomicBoolean(false);
    }

    @Override
    public final void run() {
        while (running.compareAndSet(true, false)) {
            this.worker.scanDocuments();
        }
    }
}
