/*
 * Full-screen image browser. A ViewPager of fragment pages shows items from CursorUtil.source
 * through one shared ImageFetcher with its own cache. Sends, swipes, deletes and closing become
 * ServiceMessages broadcast locally, and most actions are also logged as analytics events. The top
 * and bottom bars slide in and out, and each show starts a five-second background timer whose
 * handler calls hideToolbars. A confirmed delete removes the media row, then RefreshPagerRunnable
 * rebuilds the pager after a short delay, reading and writing currentIndex, adapterSize and
 * pagerAdapter directly.
 */
package cc.obnolia.bitmapfun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.photo.CursorUtil;
import cc.obnolia.photo.ImageCache;
import cc.obnolia.photo.PhotoUtil;
import cc.obnolia.photo.ImageCacheHolder;
import cc.obnolia.photo.ImageFetcher;
import cc.obnolia.photo.ImageLoader;
import cc.obnolia.photo.ImageSource;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.view.ConfirmDialogBuilder;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;

/**
 * Shows a set of images in a {@link ViewPager}.
 */



public class ImageDetailActivity extends FragmentActivity implements
		View.OnClickListener, ToolbarHideCallback, ToolbarToggler {
	/**
	 * Folder name passed to ImageCache for this screen's cache.
	 */
	private static final String cacheDirName = "images";
	private final String logTag = "ImageDetailActivity";
	/**
	 * Current auto-hide timer. It is replaced on each restart and set to null once the bars hide.
	 */
	private HideToolbarsRunnable hideRunnable;
	/**
	 * Set by animateToolbars. It starts false, so the first toggle takes the show branch.
	 */
	private boolean toolbarsVisible;

	private LinearLayout deleteButton;
	private LinearLayout pushImgButton;
	private LinearLayout backButton;

	private RelativeLayout topBarLayout;
	private RelativeLayout bottomBarLayout;

	/**
	 * Replaced by RefreshPagerRunnable after a delete, because the adapter's count is fixed when
	 * it is built.
	 */
	ImagePagerAdapter pagerAdapter;
	ViewPager viewPager;
	ImageSource imageSource;
	TextView currentCountView;
	ProgressBar progressBar;

	PhotoUtil photoUtil = null;
	/**
	 * Item count the current pager adapter was built with.
	 */
	int adapterSize = 0;
	LocalBroadcastManager broadcastManager;
	/**
	 * Wraps the message as the "type" extra of a local broadcast. broadcastManager is assigned in
	 * onCreate, so this must not run before that.
	 */
	private void sendChannelMessage(ServiceMessage message) {
		Intent intent = new Intent("cn.beancloud.channel.services");
		intent.putExtra("type", message);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The page treated as current by send, swipe and refresh logic. It comes from the launching
	 * intent, or -1 when the intent has none, and is then kept in step by PageChangeListener,
	 * shareImage and RefreshPagerRunnable.
	 */
	int currentIndex;

	/**
	 * Slides each bar by its own height over 300 ms: when showing, the top bar comes from above
	 * and the bottom bar from below; when hiding, the reverse. Visibility is set right after each
	 * animation starts so the views end in the target state. Only the show branch restarts the
	 * auto-hide timer.
	 */
	private void animateToolbars(boolean showToolbars) {
		if (showToolbars) {
			toolbarsVisible = true;
			TranslateAnimation topMove = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			topMove.setDuration(300);
			topBarLayout.startAnimation(topMove);
			topBarLayout.setVisibility(View.VISIBLE);

			TranslateAnimation bottomMove = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			bottomMove.setDuration(300);
			bottomBarLayout.startAnimation(bottomMove);
			bottomBarLayout.setVisibility(View.VISIBLE);

			restartHideTimer();
		} else {
			toolbarsVisible = false;
			TranslateAnimation topMove = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
			topMove.setDuration(300);
			topBarLayout.startAnimation(topMove);
			topBarLayout.setVisibility(View.GONE);

			TranslateAnimation bottomMove = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			bottomMove.setDuration(300);
			bottomBarLayout.startAnimation(bottomMove);
			bottomBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes the image on the current page from the media store and tells
	 * the channel about it. Returns the number of deleted rows.
	 */
	static int deleteCurrentImage(ImageDetailActivity activity) {
		int index = activity.viewPager.getCurrentItem();
		// A negative index gives an empty path, which skips both the message and the delete and
		// returns 0.
		String sourcePath = index < 0 ? "" : String.valueOf(CursorUtil.source.getItem(index));
		int result;
		if (TextUtils.isEmpty(sourcePath)) {
			result = 0;
		} else {
			// The channel is told about the delete before the media row is removed.
			ServiceMessage msg = new ServiceMessage(-1325400059, WebMessages.deleteImageMessage(sourcePath));
			activity.sendChannelMessage(msg);
			// Matches rows whose file path column equals the image path. The result is the number
			// of rows removed, 0 if none matched.
			result = activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"_data is ?", new String[] { sourcePath });
		}
		return result;
	}

	/**
	 * Stores a new history entry for the image at index, with size read from the file and progress
	 * 0. It then broadcasts a send message for that path with the value 1, where the swipe
	 * notifiers pass 3 and 2.
	 */
	private void sendFileToPc(int index) {
		TCAgent.onEvent(this, "PhotoUp");
		String sourcePath = getImagePath(index);
		HistoryItem item = new HistoryItem();
		item.name = FileUtils2.getFileName(sourcePath);
		File file = new File(sourcePath);
		// File.length() returns 0 for a missing file, so the entry is still written with size 0.
		item.size = file.length();
		item.type = -1073217536;
		item.path = sourcePath;
		item.remotePath = sourcePath;
		item.date = System.currentTimeMillis();
		item.progress = 0;

		boolean result = HistoryUtil.insertHistory(this, item);
		Log.d(logTag, "mainFragmentActivity SendFilePC---:" + item.toString()
				+ "---insert history=" + result);
		// A thumbnail path is sent only once photoUtil exists; otherwise an empty string goes
		// out.
		String thumbPath = photoUtil != null ? PhotoUtil.buildHistoryJson(this,
				item) : "";
		ServiceMessage msg = new ServiceMessage(-1325400059,
				WebMessages
				.sendImageFileMessage(item.remotePath, 1, thumbPath));
		sendChannelMessage(msg);
	}

	/**
	 * String.valueOf turns a null item into the text "null" rather than throwing.
	 */
	private static String getImagePath(int index) {
		return String.valueOf(CursorUtil.source.getItem(index));
	}

	/**
	 * Hides the pager behind the progress bar and rebuilds it once the
	 * deletion has been applied.
	 */
	static void reloadPagerAfterDelete(ImageDetailActivity activity) {
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.viewPager.setVisibility(View.GONE);
		// One delayed refresh rebuilds the pager with the count as it stands then.
		new Handler().postDelayed(new RefreshPagerRunnable(activity), 200);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {

		// Both the push button and a tap on the bottom bar send the current page. Delete opens the
		// confirm dialog only while the activity is not finishing, so no dialog is attached to a
		// closing window.
		switch (v.getId()) {
		case R.id.image_back:
			TCAgent.onEvent(this, "PhotoBack");
			finish();
			break;

		case R.id.push_img:
		case R.id.bottom_bar_layout:
			sendFileToPc(currentIndex);
			break;

		case R.id.image_delete:
			TCAgent.onEvent(this, "PhotoDel");
			if (!isFinishing()) {
				new ConfirmDialogBuilder(this)
						.setTitleResId(R.string.image_browser_operation_tip)
						.setMessageResId(R.string.image_delete_tip)
						.setButtons(R.string.sure_operation,
								R.string.cancel_operation,
								new DeleteConfirmListener(this)).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		viewPager = (ViewPager) findViewById(R.id.pager);
		deleteButton = (LinearLayout) findViewById(R.id.image_delete);
		pushImgButton = (LinearLayout) findViewById(R.id.push_img);
		backButton = (LinearLayout) findViewById(R.id.image_back);
		currentCountView = (TextView) findViewById(R.id.current_count);
		progressBar = (ProgressBar) findViewById(R.id._image_progress);

		topBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		bottomBarLayout = (RelativeLayout) findViewById(R.id.bottom_bar_layout);

		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		pushImgButton.setOnClickListener(this);
		bottomBarLayout.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new PageChangeListener(this));

		// the screen size is used as the max size when loading images, as
		// this activity runs full screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		broadcastManager = LocalBroadcastManager.getInstance(this);

		photoUtil = new PhotoUtil();

		// The single fetcher reads items from CursorUtil.source and uses an ImageCache initialised
		// here with disk caching switched on.
		imageSource = new ImageFetcher(ImageDetailActivity.this, width, height, (byte) 0);
		imageSource.setAdapter(CursorUtil.source);
		ImageCache cache = new ImageCache(this, cacheDirName);
		cache.init();
		cache.diskCacheEnabled = true;
		ImageCacheHolder imageCacheHolder = new ImageCacheHolder(cache);
		imageSource.setMemoryCache(imageCacheHolder);
		imageSource.setPauseWork(false);
		// The page count is captured once here; a later change in the source needs a new adapter,
		// as RefreshPagerRunnable builds.
		adapterSize = imageSource.getAdapter().getCount();
		pagerAdapter = new ImagePagerAdapter(ImageDetailActivity.this, getSupportFragmentManager(),
				adapterSize);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin((int) getResources().getDimension(
				R.dimen.image_detail_pager_margin));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Assigned before setCurrentItem, so any page-selected callback that call triggers finds
		// currentIndex already equal to the page and sends no swipe message.
		currentIndex = getIntent().getIntExtra("extra_image", -1);
		
		if (currentIndex != -1) {
			viewPager.setCurrentItem(currentIndex);
		}
		// Integer addition happens before the string join. For example, index 4 of 12 items shows
		// "5/12", and a missing extra (-1) shows "0/12".
		currentCountView.setText(currentIndex +1 + "/" +imageSource.getAdapter().getCount());

		restartHideTimer();
	}

	@Override
	protected void onDestroy() {
		// Closes the shared cache, then broadcasts a close message before the activity is torn
		// down.
		imageSource.getMemoryCache().close();
		ServiceMessage msg = new ServiceMessage(-1325400059,
				WebMessages
				.imageCloseMessage());
		sendChannelMessage(msg);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, logTag);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, logTag);
		TCAgent.onResume(this);
	}

	/**
	 * Cancels the old timer instead of interrupting it: the old thread still sleeps out its five
	 * seconds, but its handler then skips hiding. A fresh runnable and thread start each time, so
	 * every call restarts the countdown from zero.
	 */
	private void restartHideTimer() {
		if (hideRunnable != null) {
			hideRunnable.cancel();
		}

		hideRunnable = new HideToolbarsRunnable(this);
		new Thread(hideRunnable).start();
	}

	/**
	 * Runs on the handler's thread after a timer that was not cancelled fires. Clearing
	 * hideRunnable leaves the next restart nothing to cancel.
	 */
	@Override
	public void hideToolbars() {
		animateToolbars(false);
		hideRunnable = null;
	}

	/**
	 * Sends only an index below the source's current count, so with 5 items index 5 is ignored. A
	 * sent index also becomes currentIndex.
	 */
	public final void shareImage(int index) {
		int adapterSize = imageSource.getAdapter().getCount();
		if (adapterSize > 0 && index < adapterSize) {
			currentIndex = index;
			Log.d(logTag, "向上滑动 length is " + adapterSize + ",index="
					+ index);
			sendFileToPc(index);
		}
	}

	/**
	 * Called by PageChangeListener when the new page is earlier than currentIndex. It builds the
	 * same history item as sendFileToPc but does not store it, and sends it with the value 3. The
	 * parameter shadows the field, so the field is left unchanged here.
	 */
	public final void notifyRightSwipe(int currentIndex) {
		TCAgent.onEvent(this, "PhotoRight");
		String sourcePath = getImagePath(currentIndex);
		HistoryItem item1 = new HistoryItem();
		item1.name = FileUtils2.getFileName(sourcePath);
		File file = new File(sourcePath);
		item1.size = file.length();
		item1.type = -1073217536;
		item1.path = sourcePath;
		item1.remotePath = sourcePath;
		item1.date = System.currentTimeMillis();
		item1.progress = 0;

		String thumbPath = photoUtil != null ? PhotoUtil.buildHistoryJson(this,
				item1) : "";
		ServiceMessage msg = new ServiceMessage(-1325400059,
				WebMessages
				.sendImageFileMessage(item1.remotePath, 3, thumbPath));
		sendChannelMessage(msg);
	}

	/**
	 * Counterpart for a move to a later page, sending the value 2. RefreshPagerRunnable also calls
	 * it after a delete when the index still fits.
	 */
	public final void notifyLeftSwipe(int currentIndex) {
		TCAgent.onEvent(this, "PhotoLeft");
		String sourcePath = getImagePath(currentIndex);
		HistoryItem item1 = new HistoryItem();
		item1.name = FileUtils2.getFileName(sourcePath);
		File file = new File(sourcePath);
		item1.size = file.length();
		item1.type = -1073217536;
		item1.path = sourcePath;
		item1.remotePath = sourcePath;
		item1.date = System.currentTimeMillis();
		item1.progress = 0;

		String thumbPath = photoUtil != null ? PhotoUtil.buildHistoryJson(this,
				item1) : "";
		ServiceMessage msg = new ServiceMessage(-1325400059,
				WebMessages
				.sendImageFileMessage(item1.remotePath, 2, thumbPath));
		sendChannelMessage(msg);
	}

	/**
	 * Called by the ViewPager child fragments to load images via the one
	 * ImageLoader
	 */
	public final ImageLoader getImageLoader() {
		return imageSource;
	}

	/**
	 * Reached from a page's single tap. It flips between the show and hide animations.
	 */
	@Override
	public final void toggleToolbars() {
		animateToolbars(!toolbarsVisible);
	}
}
