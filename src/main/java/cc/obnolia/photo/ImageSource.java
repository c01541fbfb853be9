package cc.obnolia.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Loader that decodes image files scaled down to the requested size and turned upright. The data
 * is a file path, or a position in the data source set with setAdapter.
 */
public class ImageSource extends ImageLoader {
    protected int imageWidth;
    protected int imageHeight;

    protected ImageSource(Context context, int imageWidth, int imageHeight, int mode) {
        super(context, mode);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Rotation in degrees from the file's EXIF orientation; 0 when it has none or can't be read.
     */
    public static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        String path = String.valueOf(data instanceof Integer && adapter != null
                ? adapter.getItem((Integer) data) : data);
        return BitmapUtil.decodeBitmap(path, Math.min(imageWidth, imageHeight), getRotation(path));
    }
}
