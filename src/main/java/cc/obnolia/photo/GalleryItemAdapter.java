/*
 * Loads one row per media-store image bucket through a CursorLoader and keeps a checked list the
 * same length as the cursor. Each load or content change does three things: it rebuilds that list
 * when the count differs, compares the first row's count(_id) with firstItemCount, and posts the
 * row count to the handler. A changed first count sets loginChecked. onContentChanged then starts
 * a CountChangedTask, or a ResumeRefreshTask when loginChecked and enabled are already set.
 */
package cc.obnolia.photo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.activity.MainFragmentActivity;
import cc.obnolia.service.ScanManager;

import java.util.ArrayList;
import java.util.List;

public final class GalleryItemAdapter extends ResourceCursorAdapter
    implements android.support.v4.app.LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener
{

    public GalleryItemAdapter(Activity activity, Handler handler)
    {
        // No cursor exists yet, so getCount() is 0 and the loop below adds nothing; the flags are
        // filled once a load finishes.
        super(activity, R.layout.gallery_list_item, null, 1);
        logTag = "GalleryItemAdapter";
        checked = new ArrayList();
        app = null;
        service = null;
        firstItemCount = 0;
        // Column 6 is count(_id), which the bucket grouping turns into the image count of each
        // bucket; later code reads it with getInt(6).
        projection = (new String[] {
            "_id", "_data", "_display_name", "_size", "date_added", "bucket_display_name", "count(_id)"
        });
        this.activity = activity;
        this.handler = handler;
        for (int i = 0; i < getCount(); i++)
            checked.add(Boolean.valueOf(false));

        app = (BeanCloudApplication)this.activity.getApplicationContext();
        service = app.getServiceState();
    }

    private void postCountMessage(Object obj)
    {
        Message message = handler.obtainMessage();
        message.what = 20000013;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle bundle)
    {
        // Selects images whose size is at least the upload limit. The selection closes a
        // parenthesis and appends GROUP BY (bucket_display_name, so rows are grouped per bucket.
        // With a limit of 1024 the selection reads "_size>=1024) GROUP BY (bucket_display_name".
        // Rows are ordered newest first.
        return new android.support.v4.content.CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, (new StringBuilder("_size>=")).append(StorageHelper.getPhotoUploadLimit(activity)).append(") GROUP BY (bucket_display_name").toString(), null, "date_added desc, _id desc");
    }

    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        // changeCursor closes the previous cursor, releasing the loader's data before it is reset.
        changeCursor(null);
    }

    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj)
    {
        // swapCursor leaves the old cursor open, because the loader owns it.
        swapCursor((Cursor)obj);
        Cursor cursor = getCursor();
        String s = logTag;
        StringBuilder stringbuilder = (new StringBuilder("list.size()=")).append(checked.size()).append("--2-have photo change--firstItemCount=").append(firstItemCount).append("---count=");
        int i = getCount();
        Log.e(s, stringbuilder.append(i).append("-operation-").append(BeanCloudApplication.loginChecked).toString());
        // j ends up as the first row's count(_id), or stays 0 for a null or empty cursor.
        int j = 0;
        if (cursor != null)
        {
            i = 0;
            j = i;
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                j = cursor.getInt(6);
            }
        }
        // When the row count changed, the flags are rebuilt all false and firstItemCount is
        // resynced without setting loginChecked. While enabled is false the method returns early,
        // so neither the list nor the handler is updated.
        if (checked.size() != getCount())
        {
            if (!BeanCloudApplication.enabled)
                return;
            if (checked.size() > 0)
                checked.clear();
            for (i = 0; i < getCount(); i++)
                checked.add(Boolean.valueOf(false));

            firstItemCount = j;
        } else
        if (firstItemCount != j && BeanCloudApplication.enabled)
        {
            firstItemCount = j;
            BeanCloudApplication.loginChecked = true;
        }
        // The handler receives what 20000013 with the row count as an Integer.
        postCountMessage(Integer.valueOf(getCount()));
    }

    public final void bindView(View view, Context context, Cursor cursor)
    {
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        return super.newView(context, cursor, viewgroup);
    }

    public final void onScroll(AbsListView abslistview, int i, int j, int k)
    {
    }

    public final void onScrollStateChanged(AbsListView abslistview, int i)
    {
    }

    protected final void onContentChanged()
    {
        int i = 0;
        super.onContentChanged();
        // Unlike onLoadFinished, this rebuild does not check enabled. It also sets notifyOnFinish
        // on the ScanManager when MainFragmentActivity.instance exists.
        if (checked.size() != getCount())
        {
            if (MainFragmentActivity.instance != null)
                service.notifyOnFinish = true;
            if (checked.size() > 0)
                checked.clear();
            for (int j = 0; j < getCount(); j++)
                checked.add(Boolean.valueOf(false));

        }
        Cursor cursor = getCursor();
        // i never changes from 0, so j is 0 unless the cursor has rows.
        int j = i;
        if (cursor != null)
        {
            j = i;
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                j = cursor.getInt(6);
            }
        }
        // A changed first count starts a CountChangedTask on a new thread, which clears
        // loginChecked again after dispatching. Otherwise, a pending loginChecked with enabled set
        // starts a ResumeRefreshTask.
        if (firstItemCount != j)
        {
            firstItemCount = j;
            BeanCloudApplication.loginChecked = true;
            (new Thread(new CountChangedTask(this))).start();
        } else
        if (BeanCloudApplication.loginChecked && BeanCloudApplication.enabled)
            (new Thread(new ResumeRefreshTask(this))).start();
        postCountMessage(Integer.valueOf(getCount()));
    }

    Activity activity;
    private Handler handler;
    String logTag;
    /**
     * Holds one flag per cursor row, indexed by adapter position; every rebuild resets all flags
     * to false.
     */
    public List checked;
    BeanCloudApplication app;
    ScanManager service;
    /**
     * The first row's last seen count(_id); it is 0 before any load.
     */
    int firstItemCount;
    String projection[];
}
