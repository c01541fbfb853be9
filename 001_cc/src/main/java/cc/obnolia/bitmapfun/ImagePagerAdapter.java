package cc.obnolia.bitmapfun;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ab;
import android.support.v4.app.s;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnolia.R;

/**
 * Pager adapter with a fixed page count; any change in count needs a new instance.
 */
final class ImagePagerAdapter extends ab {
		
	private final int count;

		public ImagePagerAdapter(ImageDetailActivity parent, s fm, int size) {
			super(fm);
			this.activity = parent;
			this.count = size;
		}
		
		final ImageDetailActivity activity;

		@Override
		public final int c() {
			return count;
		}

		@Override
		public final Fragment a(int position) {
			return ImageDetailFragment.newInstance(this.activity, position);
		}                  
		
		/**
		 * Frees the page's bitmap before the base class drops the fragment, which keeps memory
		 * bounded while swiping.
		 */
		@Override
     	public final void a(ViewGroup container, int position, Object object) {
     		ImageDetailFragment imgDetail = (ImageDetailFragment)object;
     		imgDetail.releaseImage();
     		super.a(container, position, object);
     	}
		
		@Override
		public final int b(Object object){
			return super.b(object);
		}

	   @Override
	   public final Object a(ViewGroup container, int pos){
		 LayoutInflater layoutInflater = (LayoutInflater) container.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View fragmentView = layoutInflater.inflate(R.layout.image_detail_fragment,null);
			
		 ((ViewPager)container).addView(fragmentView,0);
		return super.a(container,pos);
	   }
	}
