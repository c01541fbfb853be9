/*
 * Creates threads for ImageLoader's fixed pool, numbering them with an atomic counter from 1 so
 * concurrent calls still get distinct names.
 */
package cc.obnolia.photo;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    final ImageLoader owner;
    private final AtomicInteger mCount;

    NamedThreadFactory(ImageLoader loader) {
        owner = loader;
        mCount = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
    }
}
