/*
 * Backs an audio list with a cursor and keeps one Boolean flag per row in items. The flags are
 * sized to the row count at construction and again after each content change that alters that
 * count. Such a change resets every flag to false and posts the new count to the supplied Handler
 * as obj, with arg1 and arg2 set to -1. It then dispatches a code to the ScanManager taken from
 * the application.
 */
package cc.obnolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.service.ScanManager;

import java.util.ArrayList;
import java.util.List;

public final class AudioListAdapter extends ResourceCursorAdapter implements AbsListView.RecyclerListener {

	/**
	 * Index i is the flag for cursor position i.
	 */
	public List items = new ArrayList();

	private ArrayList trackedViews = new ArrayList();
	Handler handler;

	BeanCloudApplication app = null;
	ScanManager service = null;

	/**
	 * The cursor must be non-null because its count is read here, and the context's application
	 * must be a BeanCloudApplication or the cast throws.
	 */
	public AudioListAdapter(Activity ctx, Handler handler, Cursor cursor) {
		super(ctx, R.layout.audio_list_item, cursor,
				FLAG_AUTO_REQUERY);
		this.handler = handler;
		for (int i = 0; i < cursor.getCount(); i++) {
			items.add(false);
		}
		app = (BeanCloudApplication) ctx.getApplicationContext();
		service = app.getServiceState();
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();

		Log.d("MusicItemAdapter", "music onContentChanged---list.size()--"
				+ items.size()+"--getCount()="+getCount()+ "--BeanCloudApplication.isMainFragment="+BeanCloudApplication.enabled);

		// A requery that returns the same number of rows keeps the existing flags.
		if (items.size() != getCount()) {
			if (items.size() > 0) {
				items.clear();
			}
			for (int i = 0; i < this.getCount(); i++) {
				items.add(false);
			}

			Integer count = getCount();
			Message registerMsg = handler.obtainMessage();
			registerMsg.what = 20000004;
			if (count != null) {
				registerMsg.obj = count;
			}
			registerMsg.arg1 = -1;
			registerMsg.arg2 = -1;
			handler.sendMessage(registerMsg);

			if (service != null) {
				if(getCount()<items.size()&& BeanCloudApplication.networkBound)
				{
					service.dispatch(-1073217535);
					BeanCloudApplication.networkBound = false;
				}else {
					service.dispatch(-1073217535);
				}
			}
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);

		return v;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null){
			trackedViews.remove(view.getTag());
		}
	}
}
