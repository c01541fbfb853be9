package cn.quavilix.phone;

/**
 * Told the page that the guide's scroll view moves to.
 */
public interface ScrollToScreenCallback {
	void onScrollToScreen(int which);
}
