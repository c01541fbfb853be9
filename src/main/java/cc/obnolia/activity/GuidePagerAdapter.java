/*
 * Guide pager adapter over a fixed list of page views. The view for a position is added to the
 * pager when it is created and removed when it is destroyed, and the view itself serves as the
 * page key.
 */
package cc.obnolia.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class GuidePagerAdapter extends PagerAdapter {
    final GuideActivity activity;
    private List pages;

    public GuidePagerAdapter(GuideActivity activity, List list) {
        this.activity = activity;
        this.pages = list;
    }

    @Override
    public final Object instantiateItem(View view, int i) {
        ((ViewPager) view).addView((View) this.pages.get(i), 0);
        // Returning the view itself is what lets isViewFromObject() match pages by identity.
        return this.pages.get(i);
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final Parcelable saveState() {
        // No state is saved, so restoreState() has nothing to restore.
        return null;
    }

    @Override
    public final void destroyItem(View view, int i, Object obj) {
        ((ViewPager) view).removeView((View) this.pages.get(i));
    }

    @Override
    public final int getCount() {
        // A null list gives zero pages.
        return this.pages != null ? this.pages.size() : 0;
    }
}
