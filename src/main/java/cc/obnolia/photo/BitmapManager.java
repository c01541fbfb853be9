package cc.obnolia.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileDescriptor;
import java.util.WeakHashMap;

/**
 * Decodes bitmaps from file descriptors, keeping the options in use per thread.
 * A thread whose decode state is busy is not allowed to decode, and a request
 * whose Options.mCancel is set returns null.
 */
public final class BitmapManager {
    private static BitmapManager instance = null;

    /**
     * Weak keys let a thread's entry go once the Thread is no longer referenced elsewhere.
     */
    private final WeakHashMap<Thread, ThreadDecodeState> threadStates =
            new WeakHashMap<Thread, ThreadDecodeState>();

    public static synchronized BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    private BitmapManager() {
    }

    /**
     * Creates an idle state on first use for a thread.
     */
    private synchronized ThreadDecodeState getThreadState(Thread t) {
        ThreadDecodeState state = threadStates.get(t);
        if (state == null) {
            state = new ThreadDecodeState();
            threadStates.put(t, state);
        }
        return state;
    }

    private synchronized void setOptions(Thread t, BitmapFactory.Options opt) {
        getThreadState(t).options = opt;
    }

    private synchronized void clearOptions(Thread t) {
        ThreadDecodeState state = threadStates.get(t);
        state.options = null;
    }

    /**
     * A thread with no state yet may decode.
     */
    private synchronized boolean canDecode(Thread t) {
        ThreadDecodeState state = threadStates.get(t);
        if (state == null || state.threadState != DecodeState.STATE_BUSY)
            return true;
        else
            return false;
    }

    /**
     * The options are recorded for the calling thread only while the decode runs. A cancelled
     * request or a busy thread gets null without decoding.
     */
    public final Bitmap decode(FileDescriptor fd, BitmapFactory.Options options) {
        if (options.mCancel)
            return null;

        Thread t = Thread.currentThread();
        if (!canDecode(t)) {
            Log.d("BitmapManager", "Thread " + t
                    + " is not allowed to decode.");
            return null;
        }

        Bitmap b = null;
        // setOptions creates the thread's state, so clearOptions finds it right after.
        setOptions(t, options);
        b = BitmapFactory.decodeFileDescriptor(fd, null, options);
        clearOptions(t);
        return b;
    }

}
