/*
 * Callback the auto-hide timer's handler invokes to hide the bars.
 */
package cc.obnolia.bitmapfun;

public interface ToolbarHideCallback {
	public void hideToolbars();
}
