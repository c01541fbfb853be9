/*
 * Tab click handler that moves the strip's ViewPager to the page index captured when addTab
 * created the tab.
 */
package cc.obnolia.viewpager;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int tabIndex;

    TabClickListener(final PagerSlidingTabStrip pagerSlidingTabStrip, final int index) {
        strip = pagerSlidingTabStrip;
        tabIndex = index;
    }

    @Override
    public final void onClick(View v) {
        // If this changes the page, TabPageChangeListener then highlights the tab and animates the
        // theme.
        strip.viewPager.setCurrentItem(tabIndex);
    }
}
