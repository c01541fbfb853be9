package cc.obnolia.photo;

import java.util.concurrent.Callable;

/**
 * Base callable for background work: the params it is called with.
 */
abstract class WorkerCallable implements Callable {
    Object params[];
}
