package cc.obnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that knows its scroll offset and, when a touch ends, tells its ScrollCallback whether
 * the content moved up or down.
 */
public class ObservableListView extends ListView implements Scrollable {
    private ViewGroup container;
    private ScrollCallback callback;
    private int downScrollY;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setContainer(ViewGroup container) {
        this.container = container;
    }

    public final void setScrollCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    /**
     * Rows are taken to share the first visible row's height.
     */
    @Override
    public int getCurrentScrollY() {
        View first = getChildAt(0);
        return first == null ? 0 : getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downScrollY = getCurrentScrollY();
        } else if (callback != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int y = getCurrentScrollY();
            callback.setTitleRes(y > downScrollY ? SlideDirection.UP : y < downScrollY ? SlideDirection.DOWN : SlideDirection.STOP);
        }
        return super.onTouchEvent(ev);
    }
}
