/*
 * Orders list entries by their name field using a locale Collator, with null names placed first.
 */
package cc.obnolia.activity;

import cc.obnolia.adapter.VideoViewHolder;

import java.text.Collator;
import java.util.Comparator;

final class CollatorTitleComparator implements Comparator {
    final MusicFragment fragment;
    final Collator collator;

    CollatorTitleComparator(MusicFragment musicPlaylistFragment, Collator collator) {
        this.fragment = musicPlaylistFragment;
        this.collator = collator;
    }

    @Override
    public final int compare(Object o, Object o2) {
        VideoViewHolder vh2 = (VideoViewHolder) o;
        VideoViewHolder vh1 = (VideoViewHolder) o2;
        String name2 = vh2.name;
        String name1 = vh1.name;
        // Identical references, including both null, give 0. A null first name gives -1 and a null
        // second name gives 1, so only two non-null names reach the collator: "b" against "a"
        // yields a positive value.
        return (name2 == name1) ? 0 : ((name2 == null && name1 != null) ? -1 : ((name2 == null || name1 != null) ? this.collator.compare(name2, name1) : 1));
    }
}
