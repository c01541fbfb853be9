package cc.obnolia.view;

/**
 * Implemented by the host activity that the tab lists report their finished scrolls to.
 */
public interface ScrollCallback extends ScrollStateListener {
}
