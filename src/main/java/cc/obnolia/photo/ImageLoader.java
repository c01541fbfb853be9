package cc.obnolia.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import cc.obnolia.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base for asynchronous loaders. A hit in the memory cache is shown at once. Otherwise the view
 * gets an AsyncDrawable that points at its task, and subclasses decode in processBitmap on a pool
 * of four threads.
 */
public abstract class ImageLoader {

    Bitmap loadingBitmap;
    // Number of threads that decode images
    private static final int THREAD_POOL_SIZE = 4;
    ImageCacheHolder memoryCache;
    
    protected ImageDataSource adapter;
    protected Context context;
    protected int mode;
    
    private ThreadFactory threadFactory = new NamedThreadFactory(this);
    /**
     * The pool belongs to each loader instance. Tasks beyond four threads wait in the executor's
     * queue.
     */
    private Executor executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, threadFactory);
    
    boolean fadeIn = true;
    boolean exitTasksEarly = false;
    protected boolean pauseWork = false;
    /**
     * Monitor for pauseWork. Worker tasks wait on it; setPauseWork and task cancellation notify
     * it.
     */
    final Object pauseLock = new Object();
    
    protected ImageLoader(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Cancels the decode task currently attached to the specified ImageView, if any.
     */
    public static void cancelWork(ImageView imageView) {
        // Retrieve the image decode task being executed in progress that is associated
        // with the specified ImageView
        BitmapWorkerTask bitmapWorkerTask = getBitmapTask(imageView);
        
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel();
        }
    }
    
    /**
     * Returns the image decode task currently associated with the specified ImageView. If 
     * there is not currently associated task, returns null.
     */
    static BitmapWorkerTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only an AsyncDrawable links a view to a task. Once a result or another image is set,
            // no task is found for that view.
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }
    /**
     * Decodes the bitmap for the given data; called on a worker thread.
     */
    protected abstract Bitmap processBitmap(Object fileName);
    
    /**
     * Loads the default loading image.
     */
    public final void loadDefaultBitmap() {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aliyun_default_icon);
    }
    
    /**
     * Load an image specified by the data parameter into an ImageView.
     */
    public final void displayItem(int position, ImageView imageView, ProgressBar progressBar) {
        // Only displayItem needs setAdapter. loadImage can be called without a data source.
        if (null == adapter) {
            throw new NullPointerException("Data not set, must call setAdapter() first.");
        }
        Object data = adapter.getItem(position);
        loadImage(data, imageView, progressBar);
    }

    /**
     * Sets the data source used by displayItem.
     */
    public final void setAdapter(ImageDataSource adapter) {
        this.adapter = adapter;
    }
    
    /**
     * Sets the {@link ImageCacheHolder} to be used by tasks.
     */
    public final void setMemoryCache(ImageCacheHolder memoryCache) {
        this.memoryCache = memoryCache;
    }
    
    /**
     * Load an image specified by the data parameter into an ImageView.
     */
    public final void loadImage(Object data, ImageView imageView, ProgressBar progressBar) {
        Bitmap bitmap = null;
        if (memoryCache != null) {
            // The key is String.valueOf(data), the same key the task uses when it adds to the
            // cache. Null data becomes the key "null".
            bitmap = memoryCache.getBitmap(String.valueOf(data));
        }
        
        if (bitmap != null) {
            imageView.setScaleType(ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Bitmap not found in memory cache
            if (cancelPotentialWork(data, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView, data, progressBar);
                // The drawable must be attached before execute. The task checks that it is still
                // the view's task before decoding and again before showing, and would drop its
                // work if it were not attached yet.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), loadingBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                // Start task to execute in separate thread
                task.executeOnExecutor(executor, new Object[0]);
            }
        }
    }
    
    /**
     * Returns true if the current work has been canceled or if there was no work in
     * progress on this image view.
     * Returns false if the work in progress deals with the same data; it is not cancelled.
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapTask(imageView);
        
        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel();
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was canceled
        return true;
    }
    
    /**
     * If set to true, loaded images fade in.
     */
    public final void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
    
    /**
     * Returns the {@link ImageCacheHolder}.
     */
    public final ImageCacheHolder getMemoryCache() {
        return memoryCache;
    }
    
    /**
     * If set to true, pending tasks skip processing and do not set
     * any result on their ImageView.
     */
    public final void setExitTasksEarly(boolean exitTaskEarly) {
        exitTasksEarly = exitTaskEarly;
    }
    
    /**
     * Returns the {@link ImageDataSource}.
     */
    public final ImageDataSource getAdapter() {
        return adapter;
    }
    
    /**
     * Pauses or resumes background work; resuming wakes up waiting tasks.
     */
    public final void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                // Only resuming notifies. Pausing just makes tasks wait when they reach the pause
                // check.
                pauseLock.notifyAll();
            }
        }
    }
    
}
