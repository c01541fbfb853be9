/*
 * Loops ScanManager.scanApps while the running flag flips from true to false. Setting the flag
 * during a scan queues exactly one more pass, and a flag that is false at start means no scan.
 */
package cc.obnolia.service;

import java.util.concurrent.atomic.AtomicBoolean;

final class AppScanRunnable implements Runnable {
    final ScanManager worker;
    AtomicBoolean running;

    AppScanRunnable(ScanManager scanManager) {
        this.worker = scanManager;
        this.running = new AtomicBoolean(false);
    }

    @Override
    public final void run() {
        // The compare-and-set claims and clears the flag in one atomic step, so two requests made
        // during one scan still give a single extra pass.
        while (running.compareAndSet(true, false)) {
            this.worker.scanApps();
        }
    }
}
