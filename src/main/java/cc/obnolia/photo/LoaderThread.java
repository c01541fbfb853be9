/*
 * Background looper thread that turns a PhotoLoader's pending file paths into bitmaps. PhotoLoader
 * starts it and calls prepareHandler, whose message makes handleMessage claim the waiting paths
 * through collectPending, decode each according to the loader's sourceType, and hand each result
 * back with storeBitmap plus a message 2 to the loader's handler. Decoders produce a
 * centre-cropped, EXIF-rotated thumbnail sized by thumbWidth and thumbHeight, a screen-sized
 * sampled image, a cropped video frame, or an APK's icon, with bundled drawables as fallbacks.
 */
package cc.obnolia.photo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cc.obnolia.R;
import cc.obnolia.utils.MimeTypes;
import cc.obnolia.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

final class LoaderThread extends HandlerThread implements Handler.Callback {

    final PhotoLoader manager;
    private final Context context;
    /**
     * Paths claimed in the current pass; collectPending fills it, and it empties as each path
     * finishes.
     */
    private final ArrayList queue = new ArrayList();
    /**
     * Created lazily on this thread's looper, so handleMessage runs here and not on the caller's
     * thread.
     */
    private Handler handler;

    public LoaderThread(PhotoLoader photoLoader, Context context) {
        super("PhotoOnSdcardLoader");
        this.manager = photoLoader;
        this.context = context;
    }

    /**
     * Divides the image's shorter side by the view's size in that same direction, then raises the
     * divisor until the pixel count is at most twice the view's. Example: a 4000x3000 image for a
     * 1080x1920 view gives round(3000/1920) = 2, and 12,000,000/4 = 3,000,000 is below 4,147,200,
     * so 2 is kept; an image that fits the view on both sides keeps 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        final int bitmapHeight = options.outHeight;
        final int bitmapWidth = options.outWidth;
        Log.d("media_icon", "bitmap width =" + bitmapWidth + ",height=" + bitmapHeight);
        int inSampleSize = 1;
        if (bitmapHeight > viewHeight || bitmapWidth > viewWidth) {
            if (bitmapWidth > bitmapHeight) {
                inSampleSize = Math.round((float) bitmapHeight / (float) viewHeight);
            } else {
                inSampleSize = Math.round((float) bitmapWidth / (float) viewWidth);
            }
            final float totalPixels = bitmapWidth * bitmapHeight;
            final float totalReqPixels = viewWidth * viewHeight * 2;
            
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
                inSampleSize++;
            }
            
        }
        return inSampleSize;
    }

    /**
     * Makes a fixed-size thumbnail: it reads the bounds only, derives a sample size from the
     * thumbnail size, decodes, then centre-crops and rotates by the EXIF angle in one createBitmap
     * call. Returns null for an empty path or a failed decode.
     */
    private Bitmap decodeRotated(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return null;
        Log.d("photo", "getImageBitmap time=" + System.currentTimeMillis());
        int orientation = readOrientation(filePath);

        //等比例压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        //算出压缩比例
        int sampleSize = options.outHeight / manager.thumbHeight;
        if (sampleSize > 0) {
            manager.thumbWidth = options.outWidth / sampleSize;
        }
        // For an upright image the shorter side sets the divisor; at 90 or 270 degrees the stored
        // height becomes the displayed width, so it is divided by thumbWidth.
        if (orientation == 0 || orientation == 180) {
            if (options.outWidth > options.outHeight) {
                sampleSize = options.outHeight / manager.thumbHeight;
            } else {
                sampleSize = options.outWidth / manager.thumbWidth;
            }
        } else if (orientation == 90 || orientation == 270) {
            //旋转的情况下宽高对调
            sampleSize = options.outHeight / manager.thumbWidth;
        }
        // Integer division gives 0 for sources smaller than the thumbnail, and 1 then decodes at
        // full size.
        options.inSampleSize = (sampleSize <= 0 ? 1 : sampleSize);

        //解码压缩后的Bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        if (bitmap != null) {
            int width = options.outWidth;
            int height = options.outHeight;
            Log.d("test", "bitmap width =" + width + ",height =" + height);
            if (width > 0 && height > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation);

                // The crop window is centred and clamped: a 300x200 decode with a 153x112
                // thumbnail starts at ((300-153)/2, (200-112)/2) = (73, 44) and is 153x112; a side
                // smaller than the thumbnail is kept whole from 0.
                if (orientation == 0 || orientation == 180) {
                    bitmap = Bitmap.createBitmap(bitmap, width > (manager.thumbWidth) ? ((width - (manager.thumbWidth)) / 2) : 0, height > (manager.thumbHeight) ? ((height - (manager.thumbHeight)) / 2) : 0,
                            width > (manager.thumbWidth) ? (manager.thumbWidth) : width, height > (manager.thumbHeight) ? (manager.thumbHeight) : height, matrix, true);
                } else if (orientation == 90 || orientation == 270) {
                    // For quarter turns the window is thumbHeight wide and thumbWidth tall in
                    // source pixels, so after rotation it comes out thumbWidth by thumbHeight.
                    bitmap = Bitmap.createBitmap(bitmap, width > (manager.thumbHeight) ? ((width - (manager.thumbHeight)) / 2) : 0, height > (manager.thumbWidth) ? ((height - (manager.thumbWidth)) / 2) : 0,
                            width > (manager.thumbHeight) ? (manager.thumbHeight) : width, height > (manager.thumbWidth) ? (manager.thumbWidth) : height, matrix, true);
                }
            } else {
                bitmap = null;
            }
        }
        Log.d("photo", "targetDir is null bitmap is " + bitmap);

        return bitmap;
    }

    /**
     * 获取Bitmap
     */
    private synchronized Bitmap decodeSampled(String filePath, int viewWidth, int viewHeight) {
        // Two-pass decode: bounds first, then a decode subsampled for the given view size; an
        // OutOfMemoryError in the real decode gives null instead of propagating.
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options, viewWidth, viewHeight);
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Maps the EXIF Orientation tag to 0, 90, 180 or 270 degrees; any other tag value, a missing
     * tag, or an IOException while reading the file gives 0.
     */
    private static int readOrientation(String filePath) {
        int degrees = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filePath);
            if (exif != null) {
                int value = exif.getAttributeInt("Orientation", -1);

                switch (value) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        degrees = 0;
                        break;
                    default:
                        break;
                }
                Log.d("photo", "orientation = " + degrees);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * Reads the launcher icon of an APK file through hidden framework classes.
     */
    private Bitmap loadApkIcon(String apkPath) {
        Bitmap bitmap;
        if (apkPath == null) {
            return null;
        }
        // Builds a Resources object over the APK by reflection, then reads its declared icon; a
        // reflection failure, a zero icon id or a non-bitmap icon leaves bitmap null, and the
        // default app icon is used instead.
        try {
            Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
            Object parser = parserClass.getConstructor(String.class).newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            Object parsedPackage = parserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class,
                    int.class).invoke(parser, new File(apkPath), apkPath, metrics, 0);
            if (parsedPackage == null) {
                return null;
            }
            ApplicationInfo appInfo = (ApplicationInfo) parsedPackage.getClass().getDeclaredField("applicationInfo").get(parsedPackage);
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClass.getConstructor().newInstance();
            assetManagerClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, apkPath);
            Resources localResources = this.context.getResources();
            Resources apkResources = Resources.class.getConstructor(assetManager.getClass(),
                    localResources.getDisplayMetrics().getClass(), localResources.getConfiguration().getClass())
                    .newInstance(assetManager, localResources.getDisplayMetrics(), localResources.getConfiguration());
            if (appInfo.icon != 0) {
                new CacheEntry().state = 2;
                try {
                    bitmap = ((BitmapDrawable) apkResources.getDrawable(appInfo.icon)).getBitmap();
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                }
            } else {
                bitmap = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_history_default_app);
        }
        return bitmap;
    }

    /**
     * Must run after start(), since getLooper yields a looper only once the thread is running;
     * each call posts one message, and that pass claims the paths waiting at that moment.
     */
    public final void prepareHandler() {
        if (this.handler == null)
            this.handler = new Handler(getLooper(), this);
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Paths are always taken from index 0, because the finally block removes each finished path,
     * so the loop walks the shrinking list once.
     */
    @Override
    public final boolean handleMessage(Message message) {
        this.manager.collectPending(this.queue);
        int size = this.queue.size();
        if (size != 0) {
            for (int j = 0; j < size; j++) {
                String path = (String) this.queue.get(0);
                try {
                    Bitmap bitmap;
                    // sourceType 0 picks by the file's MIME type (APK icon, rotated image
                    // thumbnail, cropped video frame or a generic document icon); 2 always makes
                    // the rotated thumbnail; 1 decodes at screen size; other values store no
                    // bitmap.
                    if (this.manager.sourceType == 0) {
                        if (TextUtils.isEmpty(path)) {
                            bitmap = null;
                        } else {
                            String mimeType = MimeTypes.getMimeTypeOfFile(new File(path));
                            if (TextUtils.isEmpty(mimeType)) {
                                bitmap = null;
                            } else if (mimeType.startsWith("application/vnd.android.package-archive")) {
                                bitmap = loadApkIcon(path);
                            } else if (mimeType.startsWith("image")) {
                                bitmap = decodeRotated(path);
                            } else if (mimeType.startsWith("video")) {
                                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                if (thumbnail == null) {
                                    bitmap = null;
                                } else {
                                    int width = thumbnail.getWidth();
                                    int height = thumbnail.getHeight();
                                    // Same centred, clamped crop as in decodeRotated, without
                                    // rotation.
                                    int left = width > this.manager.thumbWidth ? (width - this.manager.thumbWidth) / 2 : 0;
                                    int top = height > this.manager.thumbHeight ? (height - this.manager.thumbHeight) / 2 : 0;
                                    int cropWidth = width > this.manager.thumbWidth ? this.manager.thumbWidth : width;
                                    int cropHeight = height > this.manager.thumbHeight ? this.manager.thumbHeight : height;
                                    bitmap = Bitmap.createBitmap(thumbnail, left, top, cropWidth, cropHeight, null, true);
                                    if (bitmap == null)
                                        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.img_video_film);
                                }
                            } else {
                                bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_history_other_documenr);
                            }
                        }
                    } else if (this.manager.sourceType == 2) {
                        bitmap = decodeRotated(path);
                    } else if (this.manager.sourceType == 1) {
                        bitmap = decodeSampled(path, ScreenUtils.getWidth(context), ScreenUtils.getHeight(context));
                    } else {
                        bitmap = null;
                    }

                    // Message 2 makes PhotoLoader redraw the waiting views from the cache on its
                    // own handler's thread.
                    this.manager.storeBitmap(path, bitmap);
                    this.manager.handler.sendEmptyMessage(2);
                } catch (OutOfMemoryError ex) {
                    System.gc();
                    ex.printStackTrace();
                } finally {
                    this.queue.remove(path);
                }
            }
            // Paths still queued are marked as loaded without a bitmap
            int remaining = this.queue.size();
            for (int k = 0; k < remaining; k++) {
                this.manager.storeBitmap((String) this.queue.get(k), null);
                this.manager.handler.sendEmptyMessage(2);
            }
        }

        return true;
    }

}
