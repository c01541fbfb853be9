/*
 * Binds a cursor of video rows to list items whose views are held in a VideoViewHolder set as each
 * row view's tag. A parallel list of Boolean flags records which row shows the playing icon.
 * updateSelection changes the flags and icons, and bindView redraws the icon from the flags. A
 * change in row count resets the flags and notifies the Handler and the ScanManager, and fling
 * scrolling pauses the thumbnail loader.
 */
package cc.obnolia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.activity.PlayerActivity;
import cc.obnolia.service.ScanManager;
import cc.obnolia.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

public final class VideoListAdapter extends ResourceCursorAdapter implements
		AbsListView.OnScrollListener, AbsListView.RecyclerListener {

	private final String logTag = VideoListAdapter.class.getSimpleName();

	private ThumbnailLoader listener;
	
	private Context context;
	
	/**
	 * Flag i belongs to cursor position i; the constructor and onContentChanged keep its size
	 * equal to getCount().
	 */
	public List checkedStates = new ArrayList();
	private ArrayList viewHolders = new ArrayList();
	
	boolean selectionChanged = false;

	Handler handler;
	
	BeanCloudApplication app = null;
	ScanManager service = null;

	
	public VideoListAdapter(Context context, Handler handler,
			Cursor cursor, ThumbnailLoader listener) {
		super(context, R.layout.video_list_item, cursor,
				FLAG_AUTO_REQUERY);
		this.context = context;
		this.listener = listener;
		this.handler = handler;
		for (int i = 0; i < cursor.getCount(); i++) {
			checkedStates.add(false);
		}
		app = (BeanCloudApplication) this.context.getApplicationContext();
		service = app.getServiceState();
	}

	/**
	 * Last row passed to updateSelection, or -1 for none; reset to -1 whenever the flags are
	 * rebuilt.
	 */
	private int currentPosition = -1;
	/**
	 * vh belongs to position and ovh to the previously selected row. An unmarked row becomes
	 * marked; a marked row is unmarked only when isFrist is true, and otherwise the call returns
	 * with nothing changed. Example: row 2 is selected and row 5 is tapped, so row 5 is marked,
	 * row 2 is unmarked through ovh, and currentPosition becomes 5. Positions past the end of the
	 * flag list are ignored.
	 */
	public void updateSelection(int position, VideoViewHolder vh, VideoViewHolder ovh, boolean isFrist) {
		if(vh==null)
		{
			return;
		}
		if(checkedStates.size()-position>0)
		{
			Log.d(logTag, "currentPosition:"+currentPosition+"---position:"+position);

			if((Boolean)checkedStates.get(position))
			{
				if(!isFrist)
				{
					return;
				}
				vh.playingView.setVisibility(View.GONE);
				checkedStates.set(position, false);
			}else {
				vh.playingView.setVisibility(View.VISIBLE);
				checkedStates.set(position, true);
			}

			// hide the marker of the previously selected item
			if(checkedStates.size()-currentPosition>0&&currentPosition!=position)
			{
				if(ovh!=null)
				{
					if(currentPosition==-1)
					{

					}else {
						if((Boolean)checkedStates.get(currentPosition))
						{
							ovh.playingView.setVisibility(View.GONE);
							checkedStates.set(currentPosition, false);
						}
					}
				}
			}
			selectionChanged = false;
			currentPosition = position;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final VideoViewHolder vh = (VideoViewHolder) view.getTag();

		// Columns are read by fixed index: 0 is the id for the thumbnail, 1 the path, 2 the title,
		// 4 the modification time and 7 the duration, so the cursor's projection must keep that
		// order.
		String title = cursor.getString(2);
		if (title != null) {
			// Drops only the last extension, so "clip.v2.mp4" shows as "clip.v2"; a null title
			// shows the unknown-artist string instead.
			if (title.contains("."))
				title = title.substring(0, title.lastIndexOf("."));
		} else
			title = this.context.getString(R.string.unknown_artist);
		vh.path = cursor.getString(1);
		vh.title = title;
		vh.nameView.setText(title);
		vh.durationView
				.setText(FileUtils2.formatDuration(cursor.getLong(7), true));
		listener.displayThumb(vh.thumbView, cursor.getLong(0));
		// Column 4 is multiplied by 1000 before it is compared with PlayerActivity.createdTime;
		// rows newer than that time show the new label.
		vh.modified = cursor.getLong(4) * 1000L;
		if (vh.modified > PlayerActivity.createdTime) {
			vh.newView.setVisibility(View.VISIBLE);
		} else {
			vh.newView.setVisibility(View.GONE);
		}

		try {
			// If the flags and the cursor are out of step, the lookup throws and is only logged,
			// leaving the icon as the recycled view had it.
			int position = cursor.getPosition();
			if ((Boolean) checkedStates.get(position))
				vh.playingView.setVisibility(View.VISIBLE);
			else {
				vh.playingView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		viewHolders.add(vh);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		VideoViewHolder vh = new VideoViewHolder();

		vh.thumbView = (ImageView) v.findViewById(R.id.video_icon);
		vh.nameView = (TextView) v.findViewById(R.id.video_name);
		vh.durationView = (TextView) v.findViewById(R.id.video_duration);

		vh.playingView = (ImageView) v.findViewById(R.id.is_video_playing);
		vh.newView = (TextView)v.findViewById(R.id.is_video_new);

		v.setTag(vh);

		return v;
	}

	@Override
	protected final void onContentChanged() {
		super.onContentChanged();
		Log.d(logTag, "video----- listsize:" + this.checkedStates.size()
				+ "--getCount--" + this.getCount());
		// Rebuilds only on a change in row count. All flags become false, the selection is
		// forgotten, and the count is posted as obj with arg1 and arg2 at -1. The ScanManager gets
		// the same code in both branches, and the first branch also clears
		// BeanCloudApplication.syncing.
		if (this.checkedStates.size() != this.getCount()) {
			currentPosition = -1;
			if(this.checkedStates.size()>0)
			{
				this.checkedStates.clear();
			}
			for (int i = 0; i < this.getCount(); i++) {
				checkedStates.add(false);
			}

			Integer count = getCount();
			Message registerMsg = handler.obtainMessage();
			registerMsg.what = 20000003;
			if (count != null) {
				registerMsg.obj = count;
			}
			registerMsg.arg1 = -1;
			registerMsg.arg2 = -1;
			handler.sendMessage(registerMsg);

			if (service != null) {
				if(getCount()<checkedStates.size()&& BeanCloudApplication.syncing)
				{
					service.dispatch(-1073217533);
					BeanCloudApplication.syncing = false;
				}else {
					service.dispatch(-1073217533);
				}
	
			}
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			VideoViewHolder vh = (VideoViewHolder) view.getTag();
			viewHolders.remove(vh);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// pause thumbnail loading while flinging
		if(scrollState == 2)
		{
			// Value 2 is AbsListView's SCROLL_STATE_FLING; the idle and touch-scroll states take
			// the resume branch.
			listener.pauseLoading();
		}else {
			listener.resumeLoading();
		}
	}
}
