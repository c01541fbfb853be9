/*
 * A handle for writing one cache entry. newOutputStream opens dirty file 0 of the entry, and
 * writes go through EditorOutputStream, which records failures in hasErrors instead of throwing.
 * commit or abort then passes the outcome to DiskLruCache.access$1200.
 */
package cc.obnolia.photo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public final class Editor
{

    private Editor(DiskLruCache cache, Entry entry)
    {
        this.cache = cache;
        this.entry = entry;
    }

    /**
     * The byte parameter is never read; it only gives this constructor a signature distinct from
     * the private one.
     */
    Editor(DiskLruCache cache, Entry entry, byte byte0)
    {
        this(cache, entry);
    }

    // Marks this edit as failed after a write error.
    static boolean access$1200(Editor editor)
    {
        editor.hasErrors = true;
        return true;
    }

    public final OutputStream newOutputStream()
        throws FileNotFoundException
    {
    	synchronized(cache){

	        // Only the editor currently registered on the entry may open a stream; a stale editor
	        // gets an IllegalStateException.
	        if (entry.currentEditor != this)
	            throw new IllegalStateException();
	        else
	            return new EditorOutputStream(this, new FileOutputStream(entry.getDirtyFile(0)), (byte)0);
    	}
    }

    public final void commit()
        throws IOException
    {
        // If any write, flush or close failed, commit passes false and then removes the entry's
        // key, so the partly written value is dropped.
        if (hasErrors)
        {
            DiskLruCache.access$1200(cache, this, false);
            cache.remove(entry.key);
        } else
        {
            DiskLruCache.access$1200(cache, this, true);
        }
    }

    public final void abort()
        throws IOException
    {
        DiskLruCache.access$1200(cache, this, false);
    }

    final DiskLruCache cache;
    final Entry entry;
    boolean hasErrors;
}
