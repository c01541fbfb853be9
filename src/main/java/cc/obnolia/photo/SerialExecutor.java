package cc.obnolia.photo;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time, in submission order, on BackgroundTask.threadPool. Each wrapper starts
 * the next one when it ends.
 */
final class SerialExecutor implements Executor {
    final ArrayDeque tasks = new ArrayDeque();
    Runnable active;

    protected final synchronized void scheduleNext() {
        if((active = (Runnable)tasks.poll()) != null)
            BackgroundTask.threadPool.execute(active);
    }

    public final synchronized void execute(Runnable runnable) {
        tasks.offer(new SerialRunnable(this, runnable));
        // A new task starts only when the executor is idle; otherwise the running wrapper picks it
        // up.
        if(active == null)
            scheduleNext();
    }

    private SerialExecutor() {
    }

    SerialExecutor(byte b) {
        this();
    }
}
