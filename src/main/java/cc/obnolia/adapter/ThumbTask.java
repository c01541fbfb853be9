/*
 * Runs getVideoThumbPath for one video id and poster path on an executor thread and discards the
 * returned path; the poster file on disk is the result.
 */
package cc.obnolia.adapter;

import android.content.Context;

public final class ThumbTask implements Runnable
{

    private Context context;

    private long id;


    private String path;

    final MediaLibrary owner;

    public ThumbTask(MediaLibrary libs, Context context, long id, String path)
    {
        owner = libs;
        this.context = context;
        this.id = id;
        this.path = path;
    }

    @Override
    public final void run()
    {

        MediaLibrary.getVideoThumbPath(context, id, path);
    }
}
