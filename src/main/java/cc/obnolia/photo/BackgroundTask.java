package cc.obnolia.photo;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task of the image loaders, run by the platform AsyncTask. Subclasses decode in the
 * no-argument doInBackground.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {
    static final Executor threadPool = AsyncTask.THREAD_POOL_EXECUTOR;
    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private Object[] params;

    protected abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Object... params) {
        this.params = params;
        taskInvoked.set(true);
        return doInBackground();
    }

    final Object[] getParams() {
        return params;
    }

    /** Delivers a result as AsyncTask does on the UI thread. */
    final void finish(Object result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    /** Nothing is queued outside the platform executor. */
    static void flushPending() {
    }

    public final boolean cancel() {
        return cancel(true);
    }
}
