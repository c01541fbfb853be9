/*
 * Trims a DiskLruCache to its size limit while holding the cache's monitor. When the cache reports
 * that its journal needs rebuilding, it also rebuilds the journal, then calls access$1600.
 */
package cc.obnolia.photo;

import java.io.IOException;
import java.util.concurrent.Callable;

import com.jakewharton.disklrucache.DiskLruCache;

final class CleanupCallable
    implements Callable
{

    CleanupCallable(DiskLruCache cache)
    {
        this.cache = cache;
    }

    private Void runCleanup()
        throws IOException
    {
        synchronized(cache){
        	// When journalWriter is null, nothing is trimmed or rebuilt, and the callable still
        	// returns null.
        	if (cache.journalWriter != null)
        	{
        		cache.trimToSize();
        		if (cache.journalRebuildRequired())
        		{
        			cache.rebuildJournal();
        			DiskLruCache.access$1600(cache);
        		}
        	}
        	return null;
        }
    }

    /**
     * Callable is used as a raw type, so the Void from runCleanup comes back as an Object.
     */
    public final Object call()
        throws IOException
    {
        return runCleanup();
    }
    final DiskLruCache cache;
}
