/*
 * Orders app maps by their "name" entry using the given collator; identical references, including
 * two nulls, compare equal, and a null name sorts before any non-null one.
 */
package cc.obnolia.apps;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

final class NameComparator implements Comparator {
    final Collator collator;

    NameComparator(Collator collator) {
        this.collator = collator;
    }

    public final int compare(Object o1, Object o2) {
        Map map1 = (Map)o1;
        Map map2 = (Map)o2;

        String name1 = (String)map1.get("name");
        String name2 = (String)map2.get("name");

        if (name1 == name2) {
            return 0;
        }
        if (name1 == null && name2 != null) {
            return -1;
        }
        if (name1 != null && name2 == null) {
            return 1;
        }

        return this.collator.compare(name1, name2);
    }
}
