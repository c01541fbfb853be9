package cc.obnolia.photo;

import android.content.Context;

import cc.obnolia.history.HistoryItem;

/**
 * The file part of a "send image" message for one photo of a grid.
 */
public final class FileNameHelper {

    public static String getFileName(Context context, PhotoInfo photo) {
        HistoryItem item = new HistoryItem();
        item.path = photo.path;
        item.name = photo.name;
        item.size = new java.io.File(photo.path).length();
        item.date = photo.time;
        return PhotoUtil.buildHistoryJson(context, item);
    }
}
