/*
 * Each page loads its image through the hosting activity's shared loader, so every page uses one
 * cache. Touches on the image go to a GestureDetector: a single tap toggles the bars, and a
 * qualifying fling starts a slide-out whose listener plays a sound and, at the end, asks the
 * activity to send this page's image through shareImage. The toggle target is a static field, so
 * the most recently created page sets it for all pages.
 */
package cc.obnolia.bitmapfun;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cc.obnolia.R;
import cc.obnolia.photo.ImageLoader;

import com.tendcloud.tenddata.TCAgent;

/**
 * One full-screen page: a single tap toggles the bars, and an upward fling slides the image out
 * and sends it.
 */
public final class ImageDetailFragment extends Fragment implements
		GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
	private final String logTag = "ImageDetailFragment";

	/**
	 * Page position from the "resId" argument; the same index is used both to load the image and
	 * to send it.
	 */
	int imageIndex;
	private ImageView imageView;
	private ImageLoader imageLoader;
	private ProgressBar progressBar;

	Matrix savedMatrix = new Matrix();
	Matrix matrix = new Matrix();
	int mode = 0;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float currentScale = 1.0f;
	/**
	 * Receives the slide-out end runnable posted by SlideOutAnimationListener.
	 */
	Handler handler = new FragmentHandler(this);
	/**
	 * Static and refreshed by each page's onCreate. onFling reads its height for the slide
	 * distance.
	 */
	static DisplayMetrics displayMetrics;

	/**
	 * Shared by all pages; each newInstance call overwrites it.
	 */
	private static ToolbarToggler toggleListener;

	/**
	 * Keeps the position in the arguments bundle under "resId", which the fragment manager
	 * restores when it recreates the page; the static toggler is not part of that bundle.
	 */
	public final static ImageDetailFragment newInstance(
			ToolbarToggler handler, int rid) {
		toggleListener = handler;
		ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putInt("resId", rid);
		f.setArguments(args);
		return f;
	}
	/** {@inheritDoc} */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The progress bar starts visible, and the loader receives it in onActivityCreated.
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		return v;
	}

	/** {@inheritDoc} */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		displayMetrics = getResources().getDisplayMetrics();

		// Missing arguments leave index -1, which displayItem receives unchanged.
		imageIndex = getArguments() != null ? getArguments()
				.getInt("resId") : -1;
	}

	/** {@inheritDoc} */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Use the parent activity to load the image asynchronously into the
		// ImageView, so a single cache can be used over all pages in the ViewPager
		if (ImageDetailActivity.class.isInstance(getActivity())) {
			imageLoader = ((ImageDetailActivity) getActivity())
					.getImageLoader();
			imageLoader.displayItem(imageIndex, imageView, progressBar);
		}

		imageView.setOnClickListener(this);
		imageView.setOnTouchListener(this);
	}

	public final void i() {

	}

	@Override
	public final void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(), logTag);
		TCAgent.onResume(getActivity());
	}

	public final void onClick(View v) {

		// The cast is unchecked, so the host must be ImageDetailActivity.
		ImageDetailActivity updatedActivity = (ImageDetailActivity) getActivity();
		updatedActivity.shareImage(imageIndex);
	}

	public final boolean onDown(MotionEvent e) {
		return false;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Screen y grows downward, so y1 - y2 > 150 means at least 150 px upward. For example, a
		// move 30 px sideways and 200 px up passes, and so does any fling faster than 1500 px/s
		// upward, whatever its distance.
		float x1 = e1.getX();
		float y1 = e1.getY();
		float x2 = e2.getX();
		float y2 = e2.getY();

		// an upward fling slides the image out and sends it
		if (((Math.abs(x2 - x1) < 50) && (y1 - y2 > 150))
				|| (velocityY < -1500)) {
			// Moves the image up by one full screen height over 400 ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-displayMetrics.heightPixels);
			animation.setDuration(400);
			animation.setAnimationListener(new SlideOutAnimationListener(this));
			imageView.startAnimation(animation);
		}

		return true;
	}

	public final void onLongPress(MotionEvent e) {
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	/**{@inheritDoc} */
	@Override
	public final void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), logTag);
		TCAgent.onPause(getActivity());
	}

	public final void onShowPress(MotionEvent e) {
	}

	/**
	 * Uses the static toggler, that is, whichever activity created the latest page.
	 */
	public final boolean onSingleTapUp(MotionEvent e) {
		if (toggleListener != null) {
			toggleListener.toggleToolbars();
		}
		return false;
	}

	/**
	 * Feeds every event to the detector and reports each one as consumed.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Called from ImagePagerAdapter.destroyItem. It cancels any pending load into the view, drops
	 * its drawable and then the reference, so the view must exist when this runs.
	 */
	public void releaseImage() {
		ImageLoader.cancelWork(imageView);
    	imageView.setImageDrawable(null);
    	imageView = null;
	}
	/**
	 * Built at construction with this page as the listener; this constructor ties the detector to
	 * the creating thread's looper.
	 */
	final private GestureDetector gestureDetector = new GestureDetector(this);




}
