package cc.obnolia.photo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.activity.PlayerActivity;
import cc.obnolia.utils.MyGridView;

/**
 * The photos of one album (loader 2, bucket name in the "bucket" argument) in a four-column grid.
 * Each cell's tag is its PhotoInfo; every load posts 10000003 with the photo count.
 */
public final class ImageGridAdapter extends ResourceCursorAdapter
    implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener
{
    private final Activity activity;
    private final Handler handler;
    private final int cellSize;
    private final ImageFetcher imageFetcher;
    private final MyGridView gridView;

    public ImageGridAdapter(Activity activity, Handler handler, int screenWidth, ImageFetcher imageFetcher, MyGridView gridView)
    {
        super(activity, R.layout.image_grid_list_item, null, 0);
        this.activity = activity;
        this.handler = handler;
        this.cellSize = screenWidth / 4;
        this.imageFetcher = imageFetcher;
        this.gridView = gridView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        // The summary entry stands for the newest photos of all albums.
        String bucket = bundle.getString("bucket");
        String selection = "_size>=" + StorageHelper.getPhotoUploadLimit(activity);
        String[] args = null;
        if (!activity.getString(R.string.newimage).equals(bucket))
        {
            selection += " and bucket_display_name=?";
            args = new String[] { bucket };
        }
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PhotoUtil.projection, selection, args, "date_added desc, _id desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        swapCursor(cursor);
        // As on the photo tab, the viewer's list follows the grid while the gallery tab is shown.
        if (PlayerActivity.selectedTab == 1)
            CursorUtil.loadNames(cursor);
        handler.sendMessage(handler.obtainMessage(10000003, Integer.valueOf(getCount())));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        swapCursor(null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = super.newView(context, cursor, parent);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        PhotoInfo photo = new PhotoInfo();
        photo.id = cursor.getLong(0);
        photo.path = cursor.getString(1);
        photo.name = cursor.getString(2);
        photo.time = cursor.getLong(4) * 1000L;
        view.setTag(photo);
        // A measuring pass binds cells that are not shown; no image is loaded for them.
        if (!gridView.isMeasuring())
            imageFetcher.loadImage(photo.path, (ImageView) view, null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Decoding waits while the grid is flung.
        imageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
}
