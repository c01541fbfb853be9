/*
 * Keeps a public list of per-row checked flags sized to the cursor's row count; bindView draws
 * nothing into the rows. When the cursor content changes and the row count no longer matches the
 * flag count, the flags are rebuilt as all false. The application's ScanManager, when present,
 * then gets a dispatch call, and the supplied Handler gets a message whose arg1 is the new count.
 */
package cc.obnolia.document;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.service.ScanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 将 Document Cursor 显示在列表中的 Adapter
 */
public final class DocumentCursorAdapter extends ResourceCursorAdapter {
    public DocumentCursorAdapter(Context context, Cursor c, Handler h) {
        // Flag 1 is CursorAdapter's auto-requery flag, so changes to the cursor's data reach
        // onContentChanged below.
        super(context, R.layout.document_list_item, c, 1);

        checkedStates = new ArrayList<Boolean>();

        // One false per row at construction; a null cursor fails here on getCount.
        for (int i = 0; i < c.getCount(); i++) {
            checkedStates.add(false);
        }

        handler = h;

        app = (BeanCloudApplication) context.getApplicationContext();
        service = app.getServiceState();
    }

    @Override
    protected final void onContentChanged() {
        super.onContentChanged();

        Log.d("DocItemAdapter", "-DocItemAdapter--getCount=" + getCount() + "---size=" + checkedStates.size());

        // Equal counts leave the flags as they are, so a change that keeps the row count keeps
        // every old flag in place.
        if (checkedStates.size() != getCount()) {

            if (checkedStates.size() > 0) {
                checkedStates.clear();
            }

            for (int i = 0; i < getCount(); i++) {
                checkedStates.add(false);
            }

            if (null != service) {

                if (this.getCount() < checkedStates.size() &&
                        BeanCloudApplication.uploading) {

                    service.dispatch(-1073217534);
                    BeanCloudApplication.uploading = false;
                } else {
                    service.dispatch(-1073217534);
                }
            }

            int count = getCount();

            // The handler is used without a null check, so the constructor must be given a
            // non-null one.
            Message m = handler.obtainMessage();
            m.what = 3000003;
            m.arg1 = count;
            handler.sendMessage(m);
        }

    }

    public final void bindView(View view, Context context, Cursor c) {
    }

    public List checkedStates;
    BeanCloudApplication app = null;
    ScanManager service = null;
    private Handler handler;
}
