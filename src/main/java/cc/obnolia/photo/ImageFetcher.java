package cc.obnolia.photo;

import android.content.Context;

/**
 * The loader the screens create: thumbnails in the grids (data is a path) and full-screen pages
 * in the viewer (data is the path at a position in CursorUtil.source).
 */
public final class ImageFetcher extends ImageSource {

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this(context, imageWidth, imageHeight, (byte) 0);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight, byte mode) {
        super(context, imageWidth, imageHeight, mode);
    }
}
