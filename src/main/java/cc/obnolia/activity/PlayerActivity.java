/*
 * Hosts the main tabbed pager in a drawer fragment and slides its header away on scroll. onCreate
 * inflates the root view once, wires the tab strip to the pager and gives the sliding container a
 * SlideTouchListener; onCreateView just returns that view. Drags move the container through
 * setProgress. On release or a scroll-state callback, settleSlide animates it through slideTo and
 * SlideAnimatorListener to 0 (header shown) or minus the toolbar height (header hidden). onResume
 * fades the toolbar to pendingColor and colours the status bar, and package-private fields are
 * shared with SlideTouchListener, SlideAnimatorListener and BackgroundDrawableCallback.
 */
package cc.obnolia.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.view.ScrollStateListener;
import cc.obnolia.view.Scrollable;
import cc.obnolia.view.SlideDirection;
import cc.obnolia.view.TouchCallback;
import cc.obnolia.view.TouchInterceptionFrameLayout;
import cc.obnolia.viewpager.PagerSlidingTabStrip;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import com.tendcloud.tenddata.TCAgent;

public final class PlayerActivity extends DrawerFragment implements
		ScrollStateListener {
	/**
	 * Page name reported to TCAgent in onResume and onPause.
	 */
	private final String tag = "MainFragment";
	/**
	 * These statics outlive any one instance. onCreate() and MainPagerAdapter.getItem(int) overwrite them whenever a new view or
	 * page is built.
	 */
	public static ViewPager viewPager;
	public static ImageGridFragment firstTabFragment;
	public static int selectedTab = 0;
	private View rootView;
	/**
	 * Wall-clock time of the latest onCreate.
	 */
	public static long createdTime = 0L;
	/**
	 * Packed colour ints. currentColor is what onResume last applied, statusBarColor goes to the
	 * status bar on API 21+, and pendingColor is what onResume applies next; onCreate resets all
	 * three to these values.
	 */
	public static int currentColor = -769226;
	public static int statusBarColor = -7198688;
	public static int pendingColor = -769226;
	boolean needsRefresh = false;
	public static PagerSlidingTabStrip tabStrip;
	/** The header (toolbar and tabs) that the media control pages hide. */
	public static View playerControls;
	MainPagerAdapter pagerAdapter;
	public RelativeLayout netDisableLayout;
	String[] tabTitles = null;
	BeanCloudApplication app = null;
	public static GalleryFragment secondTabFragment;
	public static VideoFragment thirdTabFragment;
	public static MusicFragment fourthTabFragment;
	public static DocumentFragment fifthTabFragment;
	/** The popup over the pager, if any (no tab opens one); moving the drawer closes it. */
	public PopupWindow popup;

	/**
	 * The frame whose translationY shows or hides the header; slideListener receives its touches.
	 */
	TouchInterceptionFrameLayout slidingContainer;
	/**
	 * Set by SlideTouchListener.onDrag to the direction settleSlide uses when the drag ends.
	 */
	int pendingSlideTarget;
	/**
	 * True while a drag owns the touch; setTitleRes does nothing while it is set.
	 */
	boolean isSliding;
	/**
	 * Scaled touch slop from ViewConfiguration, compared with drag distance in onDrag.
	 */
	int touchSlop;
	MainFragmentActivity activity;
	private TouchCallback slideListener = new SlideTouchListener(this);

	/**
	 * Animates translationY from its current value to the target over 200 ms, with
	 * SlideAnimatorListener applying each frame; no animator starts if the container is already
	 * there.
	 */
	private void slideTo(float translation) {
		if (ViewHelper.getTranslationY(this.slidingContainer) != translation) {
			ValueAnimator animator = ValueAnimator
					.ofFloat(ViewHelper.getTranslationY(this.slidingContainer), translation)
					.setDuration(200);
			animator
					.addUpdateListener(new SlideAnimatorListener(this));
			animator.start();
		}
	}

	/**
	 * Does nothing when the current page has no scroll view, and DOWN always shows the header. UP
	 * hides it only if the page is scrolled at least one toolbar height: with a 56 px toolbar,
	 * scrollY 40 snaps back to 0 and scrollY 80 slides to -56. Any other value only pulls a
	 * part-way container back to 0; fully shown or fully hidden stays.
	 */
	void settleSlide(int pendingSlideTarget) {
		int distanceToSlide = this.toolbar.getHeight();
		Scrollable scrollable = this.getCurrentScrollView();
		if (scrollable != null) {
			int maxScrollValue = scrollable.getCurrentScrollY();
			if (pendingSlideTarget == SlideDirection.DOWN) {
				slideTo(0.0F);
			} else if (pendingSlideTarget == SlideDirection.UP) {
				if (distanceToSlide <= maxScrollValue) {
					slideTo((float) (-this.toolbar.getHeight()));
				} else {
					slideTo(0.0F);
				}
			} else {
				boolean atTop = ViewHelper.getTranslationY(this.slidingContainer) == 0.0F;
				if (!(atTop) && !this.isHeaderHidden()) {
					slideTo(0.0F);
				}
			}
		}
	}

	/**
	 * Takes the current page's fragment from the adapter cache and returns its child with id
	 * scroll. The result is null when the fragment isn't cached, has no view yet, or lacks that
	 * child, and the child must implement Scrollable or the cast throws.
	 */
	final Scrollable getCurrentScrollView() {
		int currentItem = viewPager.getCurrentItem();
		Fragment fragment = pagerAdapter.getCachedFragment(currentItem);
		if (fragment != null) {
			View view = fragment.getView();
			if (view != null) {
				return (Scrollable) view.findViewById(R.id.scroll);
			}
		}
		return null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built once in onCreate; it is removed from any earlier parent because a view
        // can be attached to only one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainFragmentActivity) getActivity();
		// Inflated with attachToRoot false: main_frame only supplies layout parameters, and the
		// view is returned later from onCreateView.
		rootView = activity
				.getLayoutInflater()
				.inflate(
						R.layout.fragment_main,
						(ViewGroup) activity
								.findViewById(R.id.main_frame),
						false);
		BeanCloudApplication.loginChecked = false;
		app = (BeanCloudApplication) activity.getApplication();
		this.tabTitles = getResources().getStringArray(R.array.welink_tab);
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		// The top padding clears the header, e.g. a 56 px action bar plus 48 px tabs pushes the
		// pages 104 px down.
		int pagerWrapperTopPadding = getResources().getDimensionPixelSize(
				R.dimen.actionbar_height) + tabHeight;
		rootView.findViewById(R.id.pager_wrapper).setPadding(0, pagerWrapperTopPadding, 0, 0);
		// Statics keep the previous instance's values, so they are reset for the new view.
		currentColor = -769226;
		statusBarColor = -7198688;
		pendingColor = -769226;
		viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
		// Keeps up to four pages on each side of the current one alive rather than destroying
		// them.
		viewPager.setOffscreenPageLimit(4);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
		playerControls = (View) tabStrip.getParent();
		tabStrip.setActivity(activity);
		tabStrip.clearIndicatorColor();
		this.pagerAdapter = new MainPagerAdapter(this,
				getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		createdTime = System.currentTimeMillis();
		
		netDisableLayout = (RelativeLayout)rootView.findViewById(R.id.net_disable_layout);
		netDisableLayout.setOnClickListener(new NetDisableClickListener(this));
		
		ViewConfiguration vc = ViewConfiguration.get(activity);
		touchSlop = vc.getScaledTouchSlop();
		slidingContainer = (TouchInterceptionFrameLayout)rootView.findViewById(R.id.container);
		slidingContainer.setTouchCallback(slideListener);
	}

	@Override
	public final void onResume() {
		super.onResume();
		setupDrawerWith(activity, rootView, this);
		tabStrip.setToolbar(toolbar);
		// The queued pendingColor becomes current and goes to the tab strip first.
		int color = pendingColor;
		currentColor = color;
		tabStrip.setBackgroundColor(color);
		Drawable foregroundDrawable = new ColorDrawable(color);
		Drawable currentBackgroundDrawable = new ColorDrawable(color);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
				foregroundDrawable, currentBackgroundDrawable });

		// The first resume has no previous drawable, so the toolbar is coloured directly; later
		// resumes fade from the previous layer to the new one over 500 ms.
		if (this.backgroundDrawable == null) {
			this.toolbar.setBackgroundColor(color);
		} else {
			TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] { backgroundDrawable,
							layerDrawable });
			// Below API 17 the transition reports each frame through drawableCallback, which sets
			// it as the action bar background; from API 17 the toolbar colour is set at once.
			if (Build.VERSION.SDK_INT < 17) {
				transitionDrawable.setCallback(this.drawableCallback);
			} else {
				this.toolbar.setBackgroundColor(color);
			}

			transitionDrawable.startTransition(500);
		}
		// Kept as the starting point of the next resume's transition.
		backgroundDrawable = layerDrawable;
		// On API 21+ the window must draw the system bar backgrounds for setStatusBarColor to take
		// effect.
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(statusBarColor);
		}

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		pendingColor = color;
		TCAgent.onPageStart(activity, tag);
		TCAgent.onResume(activity);
		needsRefresh = false;
		// Static flag that AboutFragment reads to pick main_frame as its container.
		BeanCloudApplication.enabled = true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		TCAgent.onPageEnd(activity, tag);
		TCAgent.onPause(activity);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void setTitleRes(int direction) {
		if (isSliding) {
			return;
		}

		settleSlide(direction);
	}

	/**
	 * Height of the activity's content view, used to lengthen the container while it is moved up.
	 */
	protected final int getContentHeight() {
		return activity.findViewById(android.R.id.content).getHeight();
	}

	/**
	 * Exact comparison: only a container at exactly minus the toolbar height counts as hidden, and
	 * part-way positions don't.
	 */
	public final boolean isHeaderHidden() {
		return ViewHelper.getTranslationY(this.slidingContainer) == (float) (-this.toolbar
				.getHeight());
	}

	public final boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}

	/**
	 * popup must be non-null here; isPopupShowing tests for null as well as visibility.
	 */
	public final void dismissPopup() {
		popup.dismiss();
	}

	/**
	 * Animates the container back to translation 0, where the header is fully shown.
	 */
	public final void collapseHeader() {
		slideTo(0.0F);
	}

	/**
	 * Last layer applied by onResume; null until the first resume.
	 */
	public Drawable backgroundDrawable = null;
	/**
	 * Runs the frames that the transition schedules through drawableCallback.
	 */
	final Handler handler = new Handler();
	private Drawable.Callback drawableCallback = new BackgroundDrawableCallback(
			this);

}
