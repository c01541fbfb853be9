package cc.obnolia.view;

/**
 * Told, when a touch on a scrolling list ends, which SlideDirection it moved in.
 */
public interface ScrollStateListener {
    void setTitleRes(int direction);
}
