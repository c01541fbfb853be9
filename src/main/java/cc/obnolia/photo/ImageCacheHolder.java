package cc.obnolia.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps by key: a memory LRU cache and, when the settings enable it, a disk LRU cache behind it.
 */
public final class ImageCacheHolder {
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private final LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;

    public ImageCacheHolder(ImageCache params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        if (params.diskCacheEnabled) {
            try {
                diskCache = DiskLruCache.open(params.diskCacheDir, 1, 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                Log.w("ImageCacheHolder", "no disk cache", e);
            }
        }
    }

    /** Disk keys must be short and plain, so the key's hash is used. */
    private static String diskKey(String key) {
        return Integer.toHexString(key.hashCode()) + "_" + key.length();
    }

    public final Bitmap getBitmap(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null && diskCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key));
                if (snapshot != null) {
                    InputStream in = snapshot.getInputStream(0);
                    bitmap = BitmapFactory.decodeStream(in);
                    snapshot.close();
                    if (bitmap != null) {
                        memoryCache.put(key, bitmap);
                    }
                }
            } catch (IOException e) {
                Log.w("ImageCacheHolder", "disk read failed", e);
            }
        }
        return bitmap;
    }

    public final void addBitmap(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        if (diskCache != null) {
            try {
                DiskLruCache.Editor editor = diskCache.edit(diskKey(key));
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(0);
                    boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    if (written) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
            } catch (IOException e) {
                Log.w("ImageCacheHolder", "disk write failed", e);
            }
        }
    }

    public final void clearCache() {
        memoryCache.evictAll();
        if (diskCache != null) {
            try {
                diskCache.delete();
                diskCache = DiskLruCache.open(diskCache.getDirectory(), 1, 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                diskCache = null;
            }
        }
    }

    public final void close() {
        memoryCache.evictAll();
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                Log.w("ImageCacheHolder", "close failed", e);
            }
            diskCache = null;
        }
    }
}
