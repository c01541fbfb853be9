package cc.obnolia.photo;

import android.os.Process;

final class BackgroundCallable extends WorkerCallable {
    final BackgroundTask owner;

    BackgroundCallable(BackgroundTask owner) {
        this.owner = owner;
    }

    /**
     * Marks the task as invoked and drops to background priority before doInBackground runs.
     */
    public final Object call() {
        owner.taskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return owner.doInBackground(owner.getParams());
    }
}
