/*
 * Loads images from the media store through a CursorLoader, restricted to a fixed list of camera
 * bucket names and to files at least the upload limit in size, newest first. After each load, and
 * on any content change that alters the row count, refreshItems rebuilds the checked flags to
 * match the cursor. It then posts the count to the handler with what 10000001.
 */
package cc.obnolia.photo;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public final class PhotoCursorAdapter extends ResourceCursorAdapter
    implements android.support.v4.app.LoaderManager.LoaderCallbacks
{

    public PhotoCursorAdapter(Context context, Handler handler)
    {
        super(context, R.layout.image_grid_list_item, null, 1);
        logTag = "CameraItemAdapter";
        checked = new ArrayList();
        this.handler = handler;
        this.context = context;
        // No cursor exists yet, so getCount() is 0 and no flags are added here.
        for (int i = 0; i < getCount(); i++)
            checked.add(Boolean.valueOf(false));

    }

    private void refreshItems()
    {
        // The count is captured before the rebuild and autoboxes to the Integer sent as
        // message.obj.
        Integer integer = getCount();
        if (checked.size() != getCount())
        {
            // loginChecked is set only when the list being replaced had entries, so a fill from an
            // empty list does not set it.
            if(BeanCloudApplication.enabled&&checked.size()>0){
            	BeanCloudApplication.loginChecked = true;
            }
            String s;
            if (checked.size() > 0)
                checked.clear();
            for (int i = 0; i < getCount(); i++)
                checked.add(Boolean.valueOf(false));
            s = (new StringBuilder("BeanCloudApplication.isMainFragment=")).append(BeanCloudApplication.enabled).append("--MainFragment.currentPageIndex=").append(PlayerActivity.selectedTab).toString();
            Log.e(logTag, s);
            // Only tab 0 runs CursorUtil.loadNames on the new cursor; every other tab value skips
            // it.
            switch(PlayerActivity.selectedTab){
            	case 0:
	            	CursorUtil.loadNames(getCursor());
	            	break;
            }
            

        }
    	// The message is sent on every call, even when the count is unchanged.
    	Message message;
    	message = handler.obtainMessage();
        message.what = 10000001;
        message.obj = integer;
        handler.sendMessage(message);
    }

    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle bundle)
    {
        // With an upload limit of 1024, the selection ends in "and _size>=1024"; the projection
        // comes from PhotoUtil.
        return new android.support.v4.content.CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PhotoUtil.projection, (new StringBuilder("bucket_display_name in ('DCIM','100ANDRO','Camera','camera','100MEDIA','100MSDCF','我的照片','我的相机','相机','照片','UCam','My Pictures','photowonder', 'MomentCam_Drawing', 'MomentCam_Emoticon') and _size>=")).append(StorageHelper.getPhotoUploadLimit(context)).toString(), null, "date_added desc, _id desc");
    }

    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        changeCursor(null);
    }

    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj)
    {
        swapCursor((Cursor)obj);
        // refreshItems runs after every swap, so the flags always follow the newest cursor.
        refreshItems();
    }

    public final void bindView(View view, Context context, Cursor cursor)
    {
    }

    protected final void onContentChanged()
    {
        super.onContentChanged();
        Log.d(logTag, (new StringBuilder("-camera--getCount=")).append(getCount()).append("---size=").append(checked.size()).append("-isMainFragment-").append(BeanCloudApplication.enabled).toString());
        // Whenever the count differs, this sets loginChecked regardless of enabled, unlike the
        // conditional set inside refreshItems.
        if (checked.size() != getCount())
        {
            refreshItems();
            BeanCloudApplication.loginChecked = true;
        }
    }

    private Handler handler;
    private final String logTag;
    public List checked;
    private Context context;
}
