/*
 * Keeps a horizontally scrolling tab strip in step with a bound ViewPager. Pager events arrive
 * through the page-change callbacks: a selection goes to selectTab, which moves the pager, stores
 * the index in MainFragmentActivity.currentTab, marks the matching tab and posts a scroll
 * runnable. The other two callbacks are only forwarded to an optional listener. onMeasure derives
 * tabWidth from the available width and reruns selectTab when the measured width changes.
 * viewPager must be assigned before any selection, or selectTab throws IllegalStateException.
 */
package cc.obnolia.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cc.obnolia.activity.MainFragmentActivity;

/**
 * Horizontally scrolling row of tabs bound to a ViewPager.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageChangeListener {
    private static final CharSequence EMPTY_TITLE = "";

    private final View.OnClickListener tabClickListener = new TabClickListener(this);

    private final TabStrip tabStrip;

    /**
     * Last index given to selectTab, reused by onMeasure to recenter after a resize.
     */
    private int selectedIndex;

    /**
     * At most one scroll is pending: it is cancelled before being replaced, removed on detach and
     * posted again on attach.
     */
    Runnable scrollRunnable;

    private OnPageChangeListener pageListener;

    ViewPager viewPager;
	TabItemModel tabItems;
	/**
	 * Set to -1 when no width is computed, that is with fewer than two tabs or an unspecified
	 * width mode.
	 */
	int tabWidth;

	public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void selectTab(final int tabIndex) {
    	final ViewPager localViewPager = this.viewPager;
    	if (localViewPager == null) throw new IllegalStateException("ViewPager has not been bound.");

        selectedIndex = tabIndex;
        localViewPager.setCurrentItem(tabIndex);
        MainFragmentActivity.currentTab=tabIndex;
        
        final int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabStrip.getChildAt(i);
            final boolean isSelected = (i == tabIndex);
            child.setSelected(isSelected);
            if (isSelected) {
                final View selectedChild = tabStrip.getChildAt(tabIndex);
                // Cancels the earlier pending scroll so only the newest selection scrolls the
                // strip.
                if (scrollRunnable != null) {
                	this.removeCallbacks(scrollRunnable);
                }
                scrollRunnable = new TabScrollRunnable(this, selectedChild);
                post(scrollRunnable);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int arg0) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    	if (this.pageListener != null) {
            this.pageListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public final void onPageSelected(final int arg0) {
        // The tabs and currentTab are updated before the listener runs, so it sees the new
        // selection.
        selectTab(arg0);
        if (pageListener != null) {
            pageListener.onPageSelected(arg0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending scroll, so it is posted again here.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            this.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        // With an exact width, the strip stretches to fill the view when its tabs are narrower.
        setFillViewport(lockedExpanded);

        final int childCount = tabStrip.getChildCount();
        if ((childCount > 1) && ((widthMode == MeasureSpec.EXACTLY) || (widthMode == MeasureSpec.AT_MOST))) {
            // For a width of 1000, three or more tabs get 400 each (0.4 of the width) and two tabs
            // get 500.
            if (childCount > 2) {
                tabWidth = (int)(MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
                
            } else {
            	tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
        	tabWidth = -1;
        }

        // Widths from before and after measuring are compared to detect a resize.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && (oldWidth != newWidth)) {
            // Recenter the tab display if we're at a new (scrollable) size.
            selectTab(selectedIndex);
        }
    }

}
