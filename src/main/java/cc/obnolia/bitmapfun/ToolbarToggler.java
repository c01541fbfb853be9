/*
 * Target of a page's single tap, which flips the bars between shown and hidden.
 */
package cc.obnolia.bitmapfun;

public interface ToolbarToggler{
	public void toggleToolbars();
}
