package cc.obnolia.viewpager;

/**
 * When the pager's a() implements this, addTabs shows image buttons instead of titles.
 */
public interface TabIconProvider {
    int getIconResId();
}
