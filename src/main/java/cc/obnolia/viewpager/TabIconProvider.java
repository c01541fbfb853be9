package cc.obnolia.viewpager;

/**
 * When the pager's adapter implements this, addTabs shows image buttons instead of titles.
 */
public interface TabIconProvider {
    int getIconResId();
}
