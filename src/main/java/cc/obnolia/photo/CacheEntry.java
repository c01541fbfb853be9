package cc.obnolia.photo;

import java.lang.ref.WeakReference;

/**
 * Cache slot for one path; state 0 = waiting, 1 = loading, 2 = loaded.
 */
final class CacheEntry {
    /**
     * Weak, so a loaded entry can lose its bitmap. In state 2, a null reference means no bitmap
     * was produced.
     */
    WeakReference bitmapRef;
    int state;
}
