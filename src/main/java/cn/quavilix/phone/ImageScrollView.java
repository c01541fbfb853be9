package cn.quavilix.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * @ClassName: ImageScrollView
 * @Description: 按页横向滑动的引导图片容器
 */
public class ImageScrollView extends ViewGroup {
    /**
     * currentPage is static and shared by all instances. GuideActivity reads it directly.
     */
    public static int currentPage = 0;
    private Scroller scroller = null;
    private GestureDetector gestureDetector = null;
    private ScrollToScreenCallback scrollListener;
    /**
     * This is set by the gesture listener when a fling has already chosen the page, so release
     * does not snap a second time.
     */
    boolean scrollPending = false;

    private void snapToPage() {
        int nextPage = 0;
        int width = getWidth();
        // The page rounds to the nearest one. With width 480 and scrollX 250, (250+240)/480 = 1. A
        // width of 0, before layout, causes division by zero.
        nextPage = (getScrollX() + width / 2) / width;
        scrollToScreen(nextPage);
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(new ScrollGestureListener(this, context));
    }

    public ImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public void scrollToScreen(int nextPage) {
        if (nextPage != currentPage) {
            // Focus is only cleared when it is on the page being left.
            if (getFocusedChild() != null && getFocusedChild() == getChildAt(currentPage)) {
                getFocusedChild().clearFocus();
            }
        }
        int newX = nextPage * getWidth();
        int delta = newX - getScrollX();
        // The duration is twice the distance in ms. For example, moving one 480px page takes 960
        // ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
        // currentPage updates right away, before the animation finishes, so the callback sees the
        // target page.
        currentPage = nextPage;

        if (scrollListener != null) {
            scrollListener.onScrollToScreen(currentPage);
        }

    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // This keeps calling computeScroll on every frame until the scroller finishes.
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.measure(width, height);
            // Children are laid out side by side, each one full view width. Child i starts at i
            // times the width.
            child.layout(i * getWidth(), 0, (i + 1) * getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!scrollPending) {
                snapToPage();
            }
            scrollPending = false;
        }
        // Every touch is consumed so the gesture detector sees the full sequence.
        return true;
    }

    public void setScrollToScreenCallback(ScrollToScreenCallback cb) {
        scrollListener = cb;
    }
}
