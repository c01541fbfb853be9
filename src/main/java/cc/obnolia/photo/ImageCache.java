package cc.obnolia.photo;

import android.content.Context;

import java.io.File;

/**
 * Settings of one loader's cache: the memory share it may take and, when diskCacheEnabled, a disk
 * cache in the app's cache folder under the given name.
 */
public final class ImageCache {
    public final File diskCacheDir;
    public int memCacheSize;
    public boolean diskCacheEnabled = true;

    public ImageCache(Context context, String dirName) {
        diskCacheDir = new File(context.getCacheDir(), dirName);
        init();
    }

    /** Sets the memory cache to an eighth of the heap, in kilobytes. */
    public final void init() {
        memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    }

    /** Removes the files of this cache's disk folder. */
    public final void clearCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null && diskCacheDir.getName().length() > 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
