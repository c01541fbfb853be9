package cc.obnolia.view;

/**
 * A scrolling view that reports how far it has scrolled, in pixels from its top.
 */
public interface Scrollable {
    int getCurrentScrollY();
}
