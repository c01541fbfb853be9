/*
 * Orders maps by their "name" string using the given Collator, as listAudio does for its track
 * list. Null names sort before non-null ones, and two nulls or the same string instance compare as
 * equal.
 */
package cc.obnolia.adapter;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

final class NameComparator
        implements Comparator
{
    final Collator collator;
    final MediaLibrary owner;

    NameComparator(MediaLibrary libs, Collator col)
    {
        owner = libs;
        collator = col;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Map map = (Map)obj;
        Map map1 = (Map)obj1;
        String s = (String)map.get("name");
        String s1 = (String)map1.get("name");
        if(s == s1)
            return 0;
        if(s == null && s1 != null)
            return -1;
        if(s != null && s1 == null)
            return 1;
        else
            return collator.compare(s, s1);
    }
}
