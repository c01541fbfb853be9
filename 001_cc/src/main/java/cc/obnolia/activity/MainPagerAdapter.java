package cc.obnolia.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Records each created fragment by position so PlayerActivity can find the current page's scroll
 * view.
 */
final class MainPagerAdapter extends android.support.v4.app.z {
	private SparseArray fragments = new SparseArray();
	private android.support.v4.app.s fragmentManager ;
	final PlayerActivity outer;
	
	public MainPagerAdapter(PlayerActivity outer,android.support.v4.app.s fragmentManager) {
		super(fragmentManager);
		this.outer = outer;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public final Fragment a(int position) {
		Fragment fragment = null;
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
		return (Fragment) fragment;
	}

	@Override
	public final void a(Parcelable state, ClassLoader loader) {
		Bundle bundle = (Bundle) state;
		int pageCount = bundle.getInt("pages");
		if (pageCount > 0) {
			for (int j = 0; j < pageCount; j++) {
				String key = "page:" + j;
				Fragment fragment = fragmentManager.a(
						bundle, key);
				fragments.put(j, fragment);
			}
		}
		state = bundle.getParcelable("superState");
		super.a(state, loader);
	}

	@Override
	public final void a(ViewGroup container, int position, Object object) {
		// Forgets a page's fragment when the page is destroyed.
		if (fragments.indexOfKey(position) >= 0) {
			fragments.remove(position);
		}
		super.a(container, position, object);
	}

	@Override
	public final Parcelable b() {
		Parcelable superState = super.b();
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", superState);

		// Indexes 0 to size-1 are used as positions, which matches the map only while the cached
		// positions run contiguously from 0.
		bundle.putInt("pages", fragments.size());
		if (fragments.size() > 0) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = (Fragment) fragments.get(i);
				String key = "page:" + i;
				fragmentManager.a(bundle, key, fragment);
			}
		}
		return (Parcelable) bundle;
	}

	@Override
	public final CharSequence b(int position) {
		// Titles wrap by modulo, so with 5 titles position 7 gets index 2. c() takes the page
		// count from the same array, so it must have no more than the five entries a(int) can
		// build.
		int index = position % outer.tabTitles.length;
		return outer.tabTitles[index];
	}

	@Override
	public final int c() {
		return outer.tabTitles.length;
	}

	public final Fragment getCachedFragment(int position) {
		return (Fragment) this.fragments.get(position);
	}
}
