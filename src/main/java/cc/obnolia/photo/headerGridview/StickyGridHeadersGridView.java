package cc.obnolia.photo.headerGridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cc.obnolia.view.Scrollable;

/**
 * The photo grid: four columns with sticky date headers (the served stickygridheaders widget),
 * reporting how far it has scrolled.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView implements Scrollable {

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
    }

    public int getCurrentScrollY() {
        View first = getChildAt(0);
        return first == null ? 0 : getFirstVisiblePosition() / 4 * first.getHeight() - first.getTop();
    }
}
