/*
 * Creates one ImageDetailFragment per position, for a count fixed at construction.
 * FragmentStatePagerAdapter keeps only nearby pages and saves the state of the rest, and each
 * page's image is released before the page is torn down.
 */
package cc.obnolia.bitmapfun;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

final class ImagePagerAdapter extends FragmentStatePagerAdapter {
		
	private final int count;

		public ImagePagerAdapter(ImageDetailActivity parent, FragmentManager fm, int size) {
			super(fm);
			this.activity = parent;
			this.count = size;
		}
		
		final ImageDetailActivity activity;

		@Override
		public final int getCount() {
			return count;
		}

		@Override
		public final Fragment getItem(int position) {
			// Passes the activity as the toolbar toggler, which overwrites the static toggler held
			// by ImageDetailFragment.
			return ImageDetailFragment.newInstance(this.activity, position);
		}                  
		
		@Override
     	public final void destroyItem(ViewGroup container, int position, Object object) {
     		// The cast holds because getItem only ever creates ImageDetailFragment.
     		ImageDetailFragment imgDetail = (ImageDetailFragment)object;
     		imgDetail.releaseImage();
     		super.destroyItem(container, position, object);
     	}
		
		@Override
		public final int getItemPosition(Object object){
			return super.getItemPosition(object);
		}

	   @Override
	   public final Object instantiateItem(ViewGroup container, int pos){
		return super.instantiateItem(container,pos);
	   }
	}
