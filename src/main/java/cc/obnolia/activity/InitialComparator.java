/*
 * Orders entries by the index letter stored in their artist field, with "#" placed after every
 * other value.
 */
package cc.obnolia.activity;

import cc.obnolia.adapter.VideoViewHolder;

import java.util.Comparator;

final class InitialComparator implements Comparator {
    final MusicFragment fragment;

    InitialComparator(MusicFragment musicPlaylistFragment) {
        this.fragment = musicPlaylistFragment;
    }

    @Override
    public final int compare(Object o, Object o2) {
        VideoViewHolder a = (VideoViewHolder) o;
        VideoViewHolder b = (VideoViewHolder) o2;
        // A "#" on the right gives -1 and on the left gives 1, so "#" sorts last. Two "#" give 0,
        // and any other pair uses String.compareTo, so "A" comes before "B".
        return b.artist.equals("#") ? (a.artist.equals("#") ? 0 : -1) : (a.artist
                .equals("#") ? 1 : a.artist.compareTo(b.artist));
    }
}
