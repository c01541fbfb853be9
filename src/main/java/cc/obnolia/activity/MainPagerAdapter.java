/*
 * Builds the five tab pages of PlayerActivity's pager and publishes each new fragment to a
 * matching static field of PlayerActivity. It also keeps its own map from position to fragment.
 * getItem adds to the map and destroyItem removes from it. saveState and restoreState carry the
 * map across recreation by storing each fragment through the FragmentManager under a "page:" key,
 * next to the superclass state. getCachedFragment reads the map, so lookups for pages that were
 * never built or were already destroyed return null.
 */
package cc.obnolia.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Records each created fragment by position so PlayerActivity can find the current page's scroll
 * view.
 */
final class MainPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Keys are page positions and values are Fragments. The map is a raw SparseArray, so reads
	 * must cast.
	 */
	private SparseArray fragments = new SparseArray();
	private FragmentManager fragmentManager ;
	final PlayerActivity outer;
	
	public MainPagerAdapter(PlayerActivity outer,FragmentManager fragmentManager) {
		super(fragmentManager);
		this.outer = outer;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment fragment = null;
		// A position outside 0 to 4 matches no case, so null is stored and returned.
		switch (position) {
		case 0:
			ImageGridFragment imageGridFragment = new ImageGridFragment();
			fragment = imageGridFragment;
			PlayerActivity.firstTabFragment = imageGridFragment;
			break;
		case 1:
			GalleryFragment galleryFragment = new GalleryFragment();
			fragment = galleryFragment;
			PlayerActivity.secondTabFragment = galleryFragment;
			break;
		case 2:
			VideoFragment videoFragment = new VideoFragment();
			fragment = videoFragment;
			PlayerActivity.thirdTabFragment = videoFragment;
			break;
		case 3:
			MusicFragment musicFragment = new MusicFragment();
			fragment = musicFragment;
			PlayerActivity.fourthTabFragment = musicFragment;
			break;
		case 4:
			DocumentFragment documentFragment = new DocumentFragment();
			fragment = documentFragment;
			PlayerActivity.fifthTabFragment = documentFragment;
			break;
		}
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
		Bundle bundle = (Bundle) state;
		// The count only decides whether to scan. Positions come from the key suffixes, so
		// "page:3" gives 3 once the five-character prefix is dropped.
		int pageCount = bundle.getInt("pages");
		if (pageCount > 0) {
			for (String key : bundle.keySet()) {
				if (key.startsWith("page:")) {
					Fragment fragment = fragmentManager.getFragment(
							bundle, key);
					fragments.put(Integer.parseInt(key.substring(5)), fragment);
				}
			}
		}
		// The state must be the Bundle built by saveState. The superclass gets back only its own
		// state, taken out from under "superState".
		state = bundle.getParcelable("superState");
		super.restoreState(state, loader);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// Forgets a page's fragment when the page is destroyed.
		if (fragments.indexOfKey(position) >= 0) {
			fragments.remove(position);
		}
		super.destroyItem(container, position, object);
	}

	@Override
	public final Parcelable saveState() {
		Parcelable superState = super.saveState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);

		// Each fragment is saved under its page position.
		bundle.putInt("pages", fragments.size());
		if (fragments.size() > 0) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = (Fragment) fragments.valueAt(i);
				String key = "page:" + fragments.keyAt(i);
				fragmentManager.putFragment(bundle, key, fragment);
			}
		}
		return (Parcelable) bundle;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Titles wrap by modulo, so with 5 titles position 7 gets index 2. getCount() takes the page
		// count from the same array, so it must have no more than the five entries getItem(int) can
		// build.
		int index = position % outer.tabTitles.length;
		return outer.tabTitles[index];
	}

	@Override
	public final int getCount() {
		return outer.tabTitles.length;
	}

	/**
	 * Returns null for a position with no stored fragment.
	 */
	public final Fragment getCachedFragment(int position) {
		return (Fragment) this.fragments.get(position);
	}
}
