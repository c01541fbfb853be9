/*
 * Shows thumbnails in ImageViews from a path-keyed cache of weakly held bitmaps. display shows a
 * cached image or the default icon, records the view's path in views and schedules message 1,
 * which starts or reuses the LoaderThread. The worker claims entries in state 0, marks them 1, and
 * stores results as state 2, followed by message 2, which redraws the waiting views and
 * reschedules while any remain. pause stops scheduling and discards results until resume.
 */
package cc.obnolia.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import cc.obnolia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class PhotoLoader implements Handler.Callback {

    /**
     * 0 picks a decoder by MIME type, 1 decodes screen-sized images that clearCache recycles, and
     * 2 always makes rotated thumbnails.
     */
    int sourceType;
    /**
     * LoaderThread's rotated decode may overwrite this from each image's aspect ratio, so a value
     * set here can change with the next image.
     */
    int thumbWidth;
    int thumbHeight;
    private final Context context;
    private final int defaultIconRes;
    private boolean messagePending;
    private LoaderThread loaderThread;
    final Handler handler;
    boolean paused;
    /**
     * Maps each ImageView to the path it still waits for; a new display call replaces the view's
     * old path.
     */
    final ConcurrentHashMap views;
    final ConcurrentHashMap cache = new ConcurrentHashMap();

    public PhotoLoader(Context context) {
        this.views = new ConcurrentHashMap();
        this.handler = new Handler(this);
        this.thumbWidth = 152;
        this.thumbHeight = 112;
        this.defaultIconRes = R.drawable.aliyun_default_icon;
        this.context = context;
        this.sourceType = 0;
    }

    /**
     * Stores a loaded bitmap as a finished cache entry unless loading is paused.
     */
    void storeBitmap(String path, Bitmap bitmap) {
        // While paused the result is dropped and the entry keeps its earlier state.
        if (!this.paused) {
            CacheEntry entry = new CacheEntry();
            entry.state = 2;
            if (bitmap != null) {
                try {
                    entry.bitmapRef = new WeakReference(bitmap);
                } catch (OutOfMemoryError e) {}
            }
            this.cache.put(path, entry);
        }
    }

    /**
     * Fills the list with the paths still waiting to be loaded and marks them as loading.
     */
    void collectPending(ArrayList list) {
        list.clear();
        // Only paths that a waiting view still wants are claimed, and each entry moves from 0 to 1
        // once, so a path shown in two views is queued once.
        for (String path : (Collection<String>) this.views.values()) {
            CacheEntry entry = (CacheEntry) this.cache.get(path);
            if (entry != null && entry.state == 0) {
                entry.state = 1;
                list.add(path);
            }
        }
    }

    /**
     * Returns true when a final image is shown: the cached bitmap, or the default icon for an
     * entry that finished without one. Otherwise it shows the default icon and puts the entry, new
     * or not, in state 0, so that the next pass reloads it, including after its bitmap was
     * collected.
     */
    private boolean showCached(ImageView imageView, String path) {
        CacheEntry entry = (CacheEntry) this.cache.get(path);
        Bitmap bitmap;
        if (entry == null) {
            entry = new CacheEntry();
            this.cache.put(path, entry);
        } else if (entry.state == 2) {
            if (entry.bitmapRef == null) {
                imageView.setImageResource(this.defaultIconRes);
                return true;
            }
            bitmap = (Bitmap) entry.bitmapRef.get();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }

            entry.bitmapRef = null;
        }
        imageView.setImageResource(this.defaultIconRes);
        entry.state = 0;
        return false;
    }

    private void scheduleLoad() {
        if (this.messagePending)
            return;
        this.messagePending = true;
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Bitmaps are recycled only for sourceType 1 before both maps are emptied.
     */
    public final void clearCache() {
        this.views.clear();
        Iterator iterator = this.cache.values().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                this.cache.clear();
                System.gc();
                return;
            }
            CacheEntry entry = (CacheEntry) iterator.next();
            if ((entry != null) && (entry.bitmapRef != null) && (entry.bitmapRef.get() != null) && (this.sourceType == 1)) {
                ((Bitmap) entry.bitmapRef.get()).recycle();
            }
        }
    }

    public final void setThumbSize(int width, int height) {
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    /**
     * An empty path or a cache hit removes the view from views, so a later message 2 cannot redraw
     * it with an older path.
     */
    public final void display(ImageView imageView, String path) {
        if (TextUtils.isEmpty(path)) {
            this.views.remove(imageView);
            return;
        }
        if (showCached(imageView, path)) {
            this.views.remove(imageView);
            return;
        }
        this.views.put(imageView, path);
        if (!this.paused) {
            scheduleLoad();
            return;
        }
    }

    public final void resume() {
        this.paused = false;
        if (!this.views.isEmpty()) {
            scheduleLoad();
            return;
        }
    }

    public final void pause() {
        this.paused = true;
    }

    /**
     * Message 1 clears messagePending first, so display can schedule again while work runs;
     * unknown messages return false.
     */
    @Override
    public final boolean handleMessage(Message message) {
        boolean flag = false;
        switch (message.what) {
            case 1:
                this.messagePending = false;
                if (!this.paused) {
                    if (this.loaderThread == null) {
                        this.loaderThread = new LoaderThread(this, this.context);
                        this.loaderThread.start();
                    }
                    this.loaderThread.prepareHandler();
                }
                flag = true;
                break;
            case 2:
                // Show finished bitmaps and drop their views from the pending set
                if (!this.paused) {
                    Iterator iterator = this.views.keySet().iterator();
                    while (iterator.hasNext()) {
                        ImageView imageView = (ImageView) iterator.next();
                        if (showCached(imageView, (String) this.views.get(imageView))) {
                            iterator.remove();
                        }
                    }
                    if (!this.views.isEmpty()) {
                        scheduleLoad();
                    }
                }
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }
}
