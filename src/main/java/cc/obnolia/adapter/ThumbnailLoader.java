/*
 * Loads media-store thumbnails into ImageViews asynchronously, with a cache. displayThumb either
 * binds a cached bitmap at once, or records the view in pendingViews and schedules message 1 on
 * the handler of the constructing thread. That message starts LoaderThread if needed and asks it
 * to load. The loader fills the cache and replies with message 2, on which every pending view is
 * rebound; loading is rescheduled while any view remains unbound. Bitmaps are held softly, so
 * entries whose bitmap was collected are reloaded. The paused flag gates this whole cycle.
 */
package cc.obnolia.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cc.obnolia.R;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ThumbnailLoader implements Handler.Callback
{

    /**
     * Maps a boxed media id to its CacheEntry; it is written by the loader thread and read here,
     * hence a concurrent map.
     */
    final ConcurrentHashMap cache = new ConcurrentHashMap();

    /**
     * Maps each ImageView to the id it should show; a recycled view's entry is overwritten by its
     * latest id.
     */
    final ConcurrentHashMap pendingViews = new ConcurrentHashMap();

    final Context context;
    final Handler handler;

    private LoaderThread loaderThread;

    private boolean scheduled; // 是否已经发送了消息到handler

    boolean paused; // 是否暂停加载

    /**
     * Fixed to 11 by the constructor, so LoaderThread takes its video-thumbnail branch.
     */
    final int mediaType; // 缩略图的类型

    int thumbWidth = 152;

    int thumbHeight = 112;

    private final int placeholderRes = R.color.image_default_bg;


    /**
     * Handler(Callback) binds to the calling thread's looper, so construct this loader on the
     * looper thread that owns the views.
     */
    public ThumbnailLoader(Context ctx)
    {
        handler = new Handler(this);
        this.context = ctx;
        // 11：视频缩略图
        mediaType = 11;
    }

    // 根据图片显示尺寸和原始图片的尺寸计算采样比率
    static int getCoarseSampleSize(BitmapFactory.Options opts)
    {
        final int width = opts.outWidth;
        final int height = opts.outHeight;

        final int reqWidth = 50;
        final int reqHeight = 50;

        // Example: 400×120 gives max(8, 2) = 8. The width check passes because 400/8 = 50 is not
        // below 50, but 120/8 = 15 is below 50, so the size drops to 7. Images under 50 on both
        // sides give 0, which is raised to 1.
        int sampleSize = Math.max(width / reqWidth, height / reqHeight);

        if (sampleSize == 0)
            sampleSize = 1;
        else
        {
            // 保证较小的邻边缩小采样率之后仍然大于指定值
            if (sampleSize > 1)
            {
                if (width > reqWidth && (width / sampleSize) < reqWidth)
                {
                    sampleSize--;
                }
            }
            if (sampleSize > 1)
            {
                if (height > reqHeight && (height / sampleSize) < reqHeight)
                {
                    sampleSize--;
                }
            }
        }
        return sampleSize;
    }

    /**
     * Starts from the ratio of the smaller side to its requested length, then raises the factor
     * until the decoded pixel count is at most twice the requested area. Example: 4000×3000 for
     * 1080×1920 gives round(3000/1920) = 2, and 12,000,000/4 = 3,000,000 is within 4,147,200, so
     * the result is 2.
     */
    private static int getSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.d("media_icon", "bitmap width =" + width + ",height=" + height);
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth)
        {
            if (width > height)
            {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
            else
            {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;

            final float maxTotalPixels = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels)
            {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * Shares this loader's lock with loadImageThumb. An OutOfMemoryError during the full decode
     * returns null after requesting a collection.
     */
    private synchronized Bitmap decodeScaledBitmap(String filePath,
                                                   int reqWidth, int reqHeight)
    {
        Bitmap result = null;
        // Read the image dimensions without decoding the bitmap data.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Figure out how much to scale down by.
        options.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try
        {
            result = BitmapFactory.decodeFile(filePath, options);
        }
        catch (OutOfMemoryError e)
        {
            System.gc();
            result = null;
        }

        return result;
    }

    // 从缓存中获取图片，并绑定到合适的视图上
    private boolean bindCachedThumb(ImageView view, long id)
    {
        boolean loaded;
        // Returns true only when the view got its final image: a live cached bitmap, or the
        // placeholder for a loaded entry without one. Otherwise the view shows the placeholder and
        // the entry is set to state 0, even if it was in state 1, so LoaderThread claims it.
        CacheEntry entry = (CacheEntry) cache.get(id);
        if (entry == null)
        {
            // 如果缓存中没有，那么添加一个新的记录，在此记录尚未加载缩略图，因此设置为等待状态
            entry = new CacheEntry();
            cache.put(id, entry);
        }
        else if (entry.state == 2)
        {
            // 当在缓存中找到了一个缩略图时，需要设置相应的视图
            if (entry.bitmapRef == null)
            {
                // 加载结果为空时，显示默认图片
                view.setImageResource(placeholderRes);
                loaded = true;
                return loaded;
            }
            // 否则，使用缓存中的图片，设置给视图
            Bitmap photo = (Bitmap) entry.bitmapRef.get();

            if (photo != null)
            {
                view.setImageBitmap(photo);
                loaded = true;
                return loaded;
            }
            // 已经被回收，需要重新加载
            entry.bitmapRef = null;
        }
        view.setImageResource(placeholderRes);
        // 将缓存条目的状态设置为等待，由后台线程加载
        entry.state = 0;
        loaded = false;
        return loaded;
    }

    // 设置发送一个命令给handler
    private void scheduleLoad()
    {
        // Coalesces repeated calls into one queued message until handleMessage clears the flag.
        if (!scheduled)
        {
            scheduled = true;
            handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    // 根据指定id的图片资源，指定尺寸大小，获取对应的bitmap对象
    public final synchronized Bitmap loadImageThumb(long imageID, int width,
                                              int height, ContentResolver cr)
    {
        String filePath = null;
        // 只查询指定的图片
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA},
                MediaStore.Images.Media._ID + "=" + imageID, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                filePath = cursor.getString(0);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(filePath))
        {
            return null;
        }
        Bitmap bitmap = decodeScaledBitmap(filePath, width, height);
        return bitmap;
    }

    /**
     * Quits the loader thread's looper and drops all entries and pending views. paused stays true,
     * so loading restarts only after resumeLoading.
     */
    public final void shutdown()
    {
        paused = true;
        if (loaderThread != null)
        {
            loaderThread.quit();
            loaderThread = null;
        }
        clearCache();
    }

    public final void setThumbSize(int width, int height)
    {
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    public final void displayThumb(ImageView view, long id)
    {
        // Id 0 never enters the cache: the placeholder is final and the view stops waiting.
        if (id == 0)
        {
            // 0表示没有预览缩略图，使用默认的
            view.setImageResource(placeholderRes);
            pendingViews.remove(view);
        }
        else if (bindCachedThumb(view, id))
        {
            // 缓存中找到图片，已直接显示
            pendingViews.remove(view);
        }
        else
        {
            // 在缓存中未找到缩略图，因此需要产生一个异步加载任务
            pendingViews.put(view, id);
            if (!paused)
            {
                // 未暂停时才发起加载
                scheduleLoad();
            }
        }
    }

    public final void clearCache()
    {
        pendingViews.clear();
        cache.clear();
        System.gc();
    }

    public final void pauseLoading()
    {
        paused = true;
    }

    public final void resumeLoading()
    {
        paused = false;
        // Cache entries left in state 1 while paused are reset to 0 when their views are rebound.
        if (!pendingViews.isEmpty())
        {
            scheduleLoad();
        }
    }

    private static final int MESSAGE_REQUEST_LOADING = 1;

    private static final int UI_HANDLER = 2;


    // Handler messages are processed in two stages: first a request for loading thumbnails is sent to the
    // background thread. Once thumbnails are loaded, a UI message is posted.
    @Override
    public final boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MESSAGE_REQUEST_LOADING:
                // Cleared first so that displayThumb can queue the next request while this one is
                // handled.
                scheduled = false;
                if (!paused)
                {
                    if (loaderThread == null)
                    {
                        loaderThread = new LoaderThread(this,
                                context.getContentResolver());
                        loaderThread.start();
                    }
                    loaderThread.requestLoad();
                }
                return true;
            case UI_HANDLER:
                if (!paused)
                {
                    // Views bound from the cache leave the map through the iterator. The rest are
                    // re-marked as waiting by bindCachedThumb and trigger another load request,
                    // which repeats until every pending view is bound or loading is paused.
                    Iterator<ImageView> iterator = pendingViews.keySet().iterator();
                    while (iterator.hasNext())
                    {
                        ImageView view = iterator.next();
                        long id = (Long) pendingViews.get(view);
                        boolean loaded = bindCachedThumb(view, id);
                        if (loaded)
                        {
                            iterator.remove();
                        }
                    }
                    if (!pendingViews.isEmpty())
                    {
                        scheduleLoad();
                    }
                }
                return true;
        }
        return false;
    }
}
