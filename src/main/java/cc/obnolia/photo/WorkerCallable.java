package cc.obnolia.photo;

import java.util.concurrent.Callable;

/**
 * Base callable for background work; only the byte constructor is reachable from other classes.
 */
abstract class WorkerCallable implements Callable {
    Object params[];

    private WorkerCallable() {
    }

    WorkerCallable(byte b) {
        this();
    }
}
