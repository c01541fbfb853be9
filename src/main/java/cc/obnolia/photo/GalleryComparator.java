package cc.obnolia.photo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

/**
 * Orders gallery records by their "gallery" name with the collator. Null names sort first, and the
 * same reference compares equal.
 */
final class GalleryComparator implements Comparator {
	final PhotoUtil photoUtil;
	final Collator collator;

	GalleryComparator(PhotoUtil photoUtil, Collator collator) {
		this.photoUtil = photoUtil;
		this.collator = collator;
	}

	public final int compare(Object obj, Object obj1) {
		Map map = (Map)obj;
		Map map1 = (Map)obj1;
		String s = (String)map.get("gallery");
		String s1 = (String)map1.get("gallery");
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
