/*
 * Background worker that decodes thumbnails for ThumbnailLoader. The owner's handler starts the
 * thread and then calls requestLoad. Each message collects the ids of views still waiting (state
 * 0), marks them loading (state 1), and decodes each one by the owner's mediaType. Unless loading
 * is paused, it stores a fresh state-2 entry in the shared cache. It then posts message 2 back to
 * the owner's handler, which binds the cached bitmaps to views on that handler's thread. The
 * cache, pendingViews, the paused flag and the thumb size all belong to the owner and are read
 * from both threads.
 */
package cc.obnolia.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import cc.obnolia.utils.ScreenUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

final class LoaderThread extends HandlerThread implements Handler.Callback {

    /**
     * Ids claimed in the current batch; the list is reused across messages and cleared at the
     * start of each one.
     */
    private final ArrayList pending = new ArrayList();

    private final ContentResolver resolver;

    /**
     * Created lazily in requestLoad so that it runs on this thread's looper.
     */
    private Handler handler;

    final ThumbnailLoader owner;


    public LoaderThread(ThumbnailLoader loader, ContentResolver resolver) {
        super("ContactPhotoLoader");
        this.owner = loader;
        this.resolver = resolver;
    }

    /**
     * Fetches the media store's MINI_KIND thumbnail for a video id, then scales and crops it to
     * the owner's thumb size, recycling the intermediate bitmap. A failed lookup is logged and
     * leaves null as the input to the crop.
     */
    private Bitmap getVideoThumb(long filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver,
                    filePath, MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, owner.thumbWidth,
                owner.thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Opens the album-art content URI for an album id and decodes it at the coarse sample size
     * from getCoarseSampleSize. Returns null when the album has no art file; the descriptor is
     * closed after decoding.
     */
    private static Bitmap getAlbumArt(long album_id, Context context) {
        Bitmap bm = null;
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri,"r");
        } catch (FileNotFoundException e) {
            // the album has no artwork file: there is no descriptor to decode
            return bm;
        } catch (Throwable t) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(null,null,opt);
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inSampleSize = ThumbnailLoader.getCoarseSampleSize(opt);
            bm = BitmapFactory.decodeFileDescriptor(null,null,opt);
            throw t;
        }
        FileDescriptor fd = null;
        if (pfd != null)
        {
            fd = pfd.getFileDescriptor();
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight, so the sample size can be chosen
        // before the full decode.
        BitmapFactory.decodeFileDescriptor(fd,null,opt);
        opt.inJustDecodeBounds = false;
        opt.inDither = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inSampleSize = ThumbnailLoader.getCoarseSampleSize(opt);
        bm = BitmapFactory.decodeFileDescriptor(fd,null,opt);
        if (pfd != null)
        {
            try
            {
                pfd.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return bm;
    }

    /**
     * getLooper blocks until the thread's looper is ready, so the thread must already be started.
     * Repeated requests just queue more messages, and each one runs a full batch.
     */
    public final void requestLoad() {
        if (handler == null) {
            handler = new Handler(getLooper(), this);
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // 收集仍在等待加载的id，并将其标记为正在加载
        pending.clear();

        // pendingViews maps views to ids, so an id shown in two views appears twice here; the
        // state check lets only the first occurrence claim it.
        for (Object id : owner.pendingViews.values()) {
            final CacheEntry entry = (CacheEntry) owner.cache.get(id);
            if (entry != null && entry.state == 0) {
                entry.state = 1;
                pending.add((Long) id);
            }
        }

        final int count = pending.size();
        if (count != 0) {

            for (int i = 0; i < count; i++) {
                // Always takes index 0: the finally block removes each processed id, so the next
                // one shifts to the front.
                Long id = (Long) pending.get(0);
                try {
                    Bitmap bitmap = null;
                    // 10：图片缩略图，11：视频缩略图，12：图片文件，13：专辑封面
                    if (owner.mediaType == 10) {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                                resolver,
                                (long) id,
                                MediaStore.Images.Thumbnails.MINI_KIND, null);
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                owner.thumbWidth, owner.thumbHeight,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    } else if (owner.mediaType == 11) {

                        bitmap = getVideoThumb(id);

                    } else if (owner.mediaType == 12) {

                        int w = ScreenUtils.getWidth(owner.context);
                        int h = ScreenUtils.getHeight(owner.context);
                        bitmap = owner.loadImageThumb(id, w, h, resolver);
                    } else if (owner.mediaType == 13) {

                        bitmap = getAlbumArt(id, owner.context);
                    }

                    // When paused, the result is dropped and the entry stays in state 1;
                    // bindCachedThumb later resets it to 0 for another attempt.
                    if (!owner.paused) {
                        // A new entry replaces the old one. A null bitmap is therefore still
                        // recorded as loaded, with no reference, and the UI shows the placeholder
                        // for it.
                        final CacheEntry entry = new CacheEntry();
                        entry.state = 2;
                        if (bitmap != null) {
                            try {
                                entry.bitmapRef = new SoftReference(bitmap);
                            } catch (OutOfMemoryError ex) {
                            }
                        }
                        owner.cache.put(id, entry);
                    }

                } catch (OutOfMemoryError error) {
                    // 内存不足时跳过此条目
                    error.printStackTrace();
                } finally {
                    // Calls remove(Object) with the boxed id rather than remove(int), so the
                    // matching element is removed.
                    pending.remove(id);
                }
            }

            // Any ids still listed get a loaded entry with no bitmap, so their views show the
            // placeholder instead of waiting.
            final int pendingSize = pending.size();
            for (int i = 0; i < pendingSize; i++) {
                if (!owner.paused) {
                    final CacheEntry entry = new CacheEntry();
                    entry.state = 2;
                    owner.cache.put((Long) pending.get(i), entry);
                }
            }
        }

        // Sent even when nothing was claimed, so the UI pass runs after every batch.
        owner.handler.sendEmptyMessage(2);
        return true;
    }
}
