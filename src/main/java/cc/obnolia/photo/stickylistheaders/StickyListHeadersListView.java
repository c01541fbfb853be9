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
    public final ListView a;
    private final TextView stickyHeader;
    private StickyAudioAdapter adapter;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = new ListView(context);
        addView(a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickyHeader = new TextView(context);
        stickyHeader.setBackgroundResource(android.R.color.white);
        stickyHeader.setVisibility(View.GONE);
        addView(stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        a.setOnScrollListener(this);
    }

    /** Sets the adapter, which also takes the row taps. */
    public void a(StickyAudioAdapter adapter) {
        this.adapter = adapter;
        a.setAdapter(adapter);
        a.setOnItemClickListener(adapter);
    }

    /** Scrolls the list to the given position. */
    public void a(int position) {
        a.smoothScrollToPosition(position);
    }

    public int getCurrentScrollY() {
        View first = a.getChildAt(0);
        return first == null ? 0 : a.getFirstVisiblePosition() * first.getHeight() - first.getTop();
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
