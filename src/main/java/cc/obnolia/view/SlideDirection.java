package cc.obnolia.view;

/**
 * Which way a finished drag moved the content: UP scrolls it up (header hides), DOWN back down.
 */
public final class SlideDirection {
    public static final int STOP = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;
}
