package cc.obnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Takes a vertical drag away from its children while its TouchCallback claims it (onDrag with the
 * moves in x and y since the touch went down), feeds each further move to setProgress, and calls
 * reset when the touch ends.
 */
public class TouchInterceptionFrameLayout extends FrameLayout {
    private TouchCallback callback;
    private float downX;
    private float downY;
    private float lastY;

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTouchCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callback == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                return callback.onDrag(ev.getX() - downX, ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callback == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                callback.setProgress(ev.getY() - lastY);
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                callback.reset();
                break;
        }
        return true;
    }
}
