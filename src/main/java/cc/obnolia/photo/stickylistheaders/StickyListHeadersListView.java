package cc.obnolia.photo.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnolia.view.Scrollable;

/**
 * A list of tracks with the index letter of the top row pinned above it.
 */
public class StickyListHeadersListView extends FrameLayout implements AbsListView.OnScrollListener, Scrollable {
    /** The list itself. */
    public final ListView wrappedList;
    private final TextView stickyHeader;
    private StickyAudioAdapter adapter;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wrappedList = new ListView(context);
        addView(wrappedList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickyHeader = new TextView(context);
        stickyHeader.setBackgroundResource(android.R.color.white);
        stickyHeader.setVisibility(View.GONE);
        addView(stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        wrappedList.setOnScrollListener(this);
    }

    /** Sets the adapter, which also takes the row taps. */
    public void setAdapter(StickyAudioAdapter adapter) {
        this.adapter = adapter;
        wrappedList.setAdapter(adapter);
        wrappedList.setOnItemClickListener(adapter);
    }

    /** Scrolls the list to the given position. */
    public void smoothScrollToPosition(int position) {
        wrappedList.smoothScrollToPosition(position);
    }

    public int getCurrentScrollY() {
        View first = wrappedList.getChildAt(0);
        return first == null ? 0 : wrappedList.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter == null || adapter.getCount() == 0) {
            stickyHeader.setVisibility(View.GONE);
        } else {
            stickyHeader.setText(adapter.getHeader(firstVisibleItem));
            stickyHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
