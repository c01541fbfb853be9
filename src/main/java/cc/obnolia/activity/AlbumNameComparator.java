/*
 * Orders album entries by their name using a Collator, so album names sort in the collator's
 * locale order. Entries whose name is null sort before named entries.
 */
package cc.obnolia.activity;

import java.text.Collator;
import java.util.Comparator;

import cc.obnolia.adapter.VideoViewHolder;

final class AlbumNameComparator implements Comparator {
    final GalleryFragment fragment;
    final Collator collator;

    AlbumNameComparator(GalleryFragment fragment, Collator collator) {
        this.fragment = fragment;
        this.collator = collator;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        VideoViewHolder holder1 = (VideoViewHolder) o1;
        VideoViewHolder holder2 = (VideoViewHolder) o2;
        String name1 = holder1.name;
        String name2 = holder2.name;
        // The same reference, including two nulls, gives 0. A lone null is the smaller value, so
        // null against "Camera" gives -1. In every other case the collator decides.
        return name1 == name2 ? 0 : (name1 == null && name2 != null ? -1 : (name1 != null && name2 == null ? 1 : this.collator.compare(name1, name2)));

    }
}
