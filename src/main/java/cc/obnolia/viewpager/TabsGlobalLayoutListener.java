package cc.obnolia.viewpager;

import android.view.ViewTreeObserver;

/**
 * Runs once after the tabs are laid out: scrolls the strip to the pager's current tab, whose width
 * is known only then.
 */
final class TabsGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTabStrip strip;

    TabsGlobalLayoutListener(final PagerSlidingTabStrip pagerSlidingTabStrip) {
        strip = pagerSlidingTabStrip;
    }

    @Override
    public final void onGlobalLayout() {
        strip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        strip.currentPosition = strip.viewPager.getCurrentItem();
        strip.scrollToChild(strip.currentPosition, 0);
    }
}
