/*
 * Relays ViewPager events to PagerSlidingTabStrip. Scrolling updates the strip's position, offset
 * and scroll, then triggers a redraw of the indicator. Selecting a page records it in
 * PlayerActivity.selectedTab, highlights the tab and animates the theme. Each event is also passed
 * to the strip's pageChangeListener when one is set.
 */
package cc.obnolia.viewpager;

import android.support.v4.view.ViewPager;

import cc.obnolia.activity.PlayerActivity;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip pagerStrip;

    TabPageChangeListener(final PagerSlidingTabStrip pagerSlidingTabStrip) {
        pagerStrip = pagerSlidingTabStrip;
    }

    @Override
    public final void onPageSelected(int position) {
        PlayerActivity.selectedTab = position;
        if (pagerStrip.pageChangeListener != null) {
            // The outside listener hears about the selection before the strip restyles its tabs.
            pagerStrip.pageChangeListener.onPageSelected(position);
        }

        pagerStrip.highlightTab(position);
        // animateTheme indexes five-entry colour arrays, so selecting a page past 4 throws here.
        pagerStrip.animateTheme(position);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        pagerStrip.currentPosition = position;
        pagerStrip.currentPositionOffset = offset;
        // The scroll target is the current tab shifted by the scrolled fraction of its width; for
        // example, width 200 and offset 0.4 give 80.
        pagerStrip.scrollToChild(position, (int) (pagerStrip.tabsContainer.getChildAt(position).getWidth() * offset));
        pagerStrip.invalidate();
        if (pagerStrip.pageChangeListener != null) {
            pagerStrip.pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // When the state is 0, the strip snaps to the tab at viewPager.getCurrentItem() with no offset.
        if (state == 0) {
            pagerStrip.scrollToChild(pagerStrip.viewPager.getCurrentItem(), 0);
        }

        if (pagerStrip.pageChangeListener != null) {
            pagerStrip.pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
