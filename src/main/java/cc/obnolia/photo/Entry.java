/*
 * Records one cache key's state: one length per value (valueCount comes from the cache), a
 * readable flag, the current Editor and a sequence number. It also builds file paths in the cache
 * directory, named key.i for clean files and key.i.tmp for dirty ones. access$1300 parses lengths
 * from journal tokens, and formatLengths writes them back as text.
 */
package cc.obnolia.photo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import com.jakewharton.disklrucache.DiskLruCache;

final class Entry
{

    private Entry(DiskLruCache cache, String s)
    {
        this.cache = cache;
        key = s;
        lengths = new long[cache.valueCount];
    }

    Entry(DiskLruCache cache, String s, byte byte0)
    {
        this(cache, s);
    }

    /**
     * This always throws. Callers write "throw invalidLine(...)" only so the compiler sees the
     * branch end.
     */
    private static IOException invalidLine(String as[])
        throws IOException
    {
        throw new IOException((new StringBuilder("unexpected journal line: ")).append(Arrays.toString(as)).toString());
    }

    // Parses the file lengths read from a journal line.
    static void access$1300(Entry entry, String as[])
        throws IOException
    {
        // The token count must equal valueCount exactly. A wrong count, or any token that is not a
        // valid long, raises an IOException that quotes the whole line.
        if (as.length != entry.cache.valueCount)
            throw invalidLine(as);
        int i = 0;
        try
        {
            for (; i < as.length; i++)
                entry.lengths[i] = Long.parseLong(as[i]);

            return;
        }
        catch(NumberFormatException numberformatexception)
        {
            throw invalidLine(as);
        }
    }

    /**
     * Marks the entry readable; the return value is always true.
     */
    static boolean access$1400(Entry entry)
    {
        entry.readable = true;
        return true;
    }

    public final File getCleanFile(int i)
    {
        return new File(cache.directory, (new StringBuilder()).append(key).append(".").append(i).toString());
    }

    /**
     * Example: lengths {12, 40} give " 12 40", with each number preceded by one space. With
     * valueCount 0 the result is empty.
     */
    public final String formatLengths()
    {
        StringBuilder stringbuilder = new StringBuilder();
        long al[] = lengths;
        int i = al.length;
        for (int j = 0; j < i; j++)
        {
            long l = al[j];
            stringbuilder.append(' ').append(l);
        }

        return stringbuilder.toString();
    }

    public final File getDirtyFile(int i)
    {
        // For key abc and index 0 this gives abc.0.tmp, next to the clean file abc.0.
        return new File(cache.directory, (new StringBuilder()).append(key).append(".").append(i).append(".tmp").toString());
    }

    final DiskLruCache cache;
    Editor currentEditor;
    final String key;
    final long lengths[];
    boolean readable;
    long sequenceNumber;
}
