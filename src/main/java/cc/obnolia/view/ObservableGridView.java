package cc.obnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that knows its scroll offset.
 */
public class ObservableGridView extends GridView implements Scrollable {
    public ObservableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rows are taken to share the first visible cell's height.
     */
    @Override
    public int getCurrentScrollY() {
        View first = getChildAt(0);
        int columns = Math.max(1, getNumColumns());
        return first == null ? 0 : getFirstVisiblePosition() / columns * first.getHeight() - first.getTop();
    }
}
