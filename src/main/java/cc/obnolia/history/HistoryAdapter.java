package cc.obnolia.history;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.photo.PhotoLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The history page's rows: date strings as headers and HistoryItems drawn with HistoryItemView.
 * Thumbnails wait while the list flings.
 */
public final class HistoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private final PhotoLoader loader;
	private final Context context;
	private final List items;
	/** Install state (20004 started, 20002 done, 20001 failed) by path, shown over the row's tips. */
	private final Map<String, Integer> installStates = new HashMap<String, Integer>();

	public HistoryAdapter(PhotoLoader loader, Context context, List items, Handler handler) {
		this.loader = loader;
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return items.get(position) instanceof HistoryItem ? 1 : 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (!(item instanceof HistoryItem)) {
			TextView header = (TextView) convertView;
			if (header == null) {
				header = new TextView(context);
				int padding = StorageHelper.dpToPx(context, 8.0F);
				header.setPadding(padding * 2, padding, padding, padding);
				header.setTextColor(context.getResources().getColor(R.color.primary));
			}
			header.setText((String) item);
			return header;
		}
		HistoryItem record = (HistoryItem) item;
		HistoryItemView itemView;
		if (convertView == null) {
			itemView = new HistoryItemView(record, context, loader);
			itemView.getItemView().setTag(itemView);
		} else {
			itemView = (HistoryItemView) convertView.getTag();
			itemView.setRecord(record);
		}
		Integer state = installStates.get(record.path);
		if (state != null) {
			itemView.historySize.setVisibility(View.GONE);
			itemView.historyTips.setVisibility(View.VISIBLE);
			itemView.historyTips.setText(state == 20004 ? R.string.app_installing
					: state == 20002 ? R.string.app_installed_success : R.string.app_not_installed);
		}
		return itemView.getItemView();
	}

	/** Puts the record in place of the shown one with the same path and redraws the list. */
	public final void updateItem(HistoryItem record) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof HistoryItem && ((HistoryItem) items.get(i)).path.equals(record.path)) {
				items.set(i, record);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/** Shows the install state of the record's row. */
	public final void updateItem(HistoryItem record, int state) {
		installStates.put(record.path, state);
		updateItem(record);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			loader.pause();
		} else {
			loader.resume();
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
