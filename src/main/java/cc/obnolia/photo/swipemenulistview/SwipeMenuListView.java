package cc.obnolia.photo.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under a finger to show the menu that its SwipeMenuCreator
 * builds; a tap on a menu item tells the OnMenuItemClickListener the row's position.
 */
public class SwipeMenuListView extends ListView {
	SwipeMenuCreator menuCreator;
	OnMenuItemClickListener menuListener;
	private final int touchSlop;
	private SwipeMenuLayout touchRow;
	private float downX;
	private float downY;
	private float startOffset;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setMenuCreator(SwipeMenuCreator creator) {
		this.menuCreator = creator;
	}

	public final void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
			// A touch on another row closes the open one.
			if (touchRow != null && touchRow != row) {
				touchRow.slide(0);
			}
			touchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
			downX = ev.getX();
			downY = ev.getY();
			startOffset = touchRow == null ? 0 : -touchRow.content.getTranslationX();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			if (touchRow != null && !swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// The list forgets the press it began, so no row click follows.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchRow.slide(startOffset + dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				touchRow.settle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Puts each row of the given adapter in a SwipeMenuLayout with its own menu. */
	private final class MenuAdapter extends BaseAdapter {
		final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = (SwipeMenuLayout) convertView;
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeMenuLayout(SwipeMenuListView.this, menu);
			}
			row.bind(adapter.getView(position, row.content, row), position);
			return row;
		}
	}
}
