/*
 * Calls ScanManager.scanMusic while the running flag can be switched from true to false. Setting
 * the flag during a scan gives exactly one more pass.
 */
package cc.obnolia.service;

import java.util.concurrent.atomic.AtomicBoolean;

final class MusicScanRunnable implements Runnable {
    final ScanManager worker;
    AtomicBoolean running;

    MusicScanRunnable(ScanManager scanManager) {
        this.worker = scanManager;
        this.running = new AtomicBoolean(false);
    }

    @Override
    public final void run() {
        while (running.compareAndSet(true, false)) {
            this.worker.scanMusic();
        }
    }
}
