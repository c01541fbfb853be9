/*
 * Returned when reading a cache entry, holding one InputStream per value. getStream exposes only
 * the stream at index 0, and close passes every stream to DiskLruCache.closeQuietly.
 */
package cc.obnolia.photo;

import java.io.Closeable;
import java.io.InputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public final class Snapshot
    implements Closeable
{

    private Snapshot(DiskLruCache cache, InputStream ainputstream[])
    {
        this.cache = cache;
        streams = ainputstream;
    }

    Snapshot(DiskLruCache cache, InputStream ainputstream[], byte byte0)
    {
        this(cache, ainputstream);
    }

    public final InputStream getStream()
    {
        // Throws ArrayIndexOutOfBoundsException if the snapshot holds no streams.
        return streams[0];
    }

    public final void close()
    {
        InputStream ainputstream[] = streams;
        int i = ainputstream.length;
        for (int j = 0; j < i; j++)
        {
            InputStream inputstream = ainputstream[j];
            DiskLruCache.closeQuietly(inputstream);
        }

    }

    final DiskLruCache cache;
    private final InputStream streams[];
}
