/*
 * Shows the photos in PhotoStore.current full screen in a ViewPager. They load through a
 * ResizingPhotoLoader sized to the display and backed by a disk cache in the "images" folder. Each
 * time the slide-in top and bottom bars are shown, a BackgroundTask starts on a new thread, and
 * onTaskFinished hides the bars again. Swipe callbacks turn the current photo into a HistoryItem
 * and broadcast a share-file message over LocalBroadcastManager, with direction code 1 for up, 3
 * for right and 2 for left. Deleting asks for confirmation first, and onDestroy closes the cache
 * and broadcasts an end-share message.
 */
package cc.obnolia.bitmapfun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.obnolia.AppPreferences;
import cc.obnolia.R;
import cc.obnolia.dialog.ConfirmDialog;
import cc.obnolia.history.HistoryDao;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.photo.CacheConfig;
import cc.obnolia.photo.FileHelper;
import cc.obnolia.photo.PhotoCache;
import cc.obnolia.photo.PhotoLoader;
import cc.obnolia.photo.PhotoSource;
import cc.obnolia.photo.PhotoStore;
import cc.obnolia.photo.ResizingPhotoLoader;
import cc.obnolia.service.ChannelMessage;
import cc.obnolia.service.MessageFactory;
import cc.obnolia.utils.FileUtils;

import com.flurry.android.FlurryAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

/**
 * 多图显示界面
 * */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener, BackgroundTaskListener, ImageDetailHost {
    /**
     * Names the cache folder handed to CacheConfig in onCreate.
     */
    private final String folderName = "images";
    PhotoLoader photoLoader;
    ViewPager pager;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Starts as the "extra_image" intent value, where -1 means no page was given, and is updated
     * by onSwipeUp.
     */
    int currentIndex;
    private final String tag = "ImageDetailActivity";
    /**
     * Records whether the bars were last shown or hidden, so toggleBars can flip them.
     */
    private boolean barsVisible;
    private RelativeLayout topBar;
    private ImagePagerAdapter adapter;
    private LinearLayout deleteLayout;
    private RelativeLayout bottomBar;
    /**
     * Set in onCreate; while it is null, share messages carry an empty JSON string.
     */
    FileHelper fileHelper = null;

    /**
     * 发送消息
     */
    private void sendChannelMessage(ChannelMessage message) {
        // The message travels as the "type" extra of a local broadcast. Only receivers in this
        // app's process that are registered for this action get it.
        Intent intent = new Intent("cn.beancloud.channel.services");
        intent.putExtra("type", message);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setBarsVisible(boolean visible) {
        if (visible) {
            barsVisible = true;
            // Slides the top bar down from one bar-height above its place, and the bottom bar up
            // from one bar-height below, each over 300 ms.
            TranslateAnimation move = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            move.setDuration(300);
            topBar.startAnimation(move);
            topBar.setVisibility(View.VISIBLE);

            TranslateAnimation bar = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            bar.setDuration(300);
            bottomBar.startAnimation(bar);
            bottomBar.setVisibility(View.VISIBLE);
            // Showing the bars restarts the auto-hide task, so after every show the bars stay up
            // for a full task run.
            startBackgroundTask();
        } else {
            barsVisible = false;
            // Hiding reverses both slides: the top bar moves up by its own height and the bottom
            // bar moves down by its own height.
            TranslateAnimation move = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
            move.setDuration(300);
            topBar.startAnimation(move);
            topBar.setVisibility(View.GONE);


            TranslateAnimation bar = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
            bar.setDuration(300);
            bottomBar.startAnimation(bar);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * 从媒体库中删除当前显示的图片,返回删除的条数
     */
    static int deleteCurrentImage(ImageDetailActivity activity) {
        // For example, with the pager on page 2 the path is entry 2 of PhotoStore.current. A
        // negative page gives an empty path, and 0 is returned without touching the content
        // resolver.
        int index = activity.pager.getCurrentItem();
        String path;
        if (index < 0) {
            path = "";
        } else {
            path = String.valueOf(PhotoStore.current.get(index));
        }
        // The clause binds the path as an argument and matches media rows whose file path equals
        // it. The return value is the number of rows removed.
        return TextUtils.isEmpty(path) ? 0
                : activity.getContentResolver()
                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data is ?", new String[]{path});
    }

    private static String getImagePath(int index) {
        // The index is used as given, so callers must pass one that lies within the store.
        return String.valueOf(PhotoStore.current.get(index));
    }

    private BackgroundTask backgroundTask;

    private void startBackgroundTask() {
        // Cancelling the earlier task first keeps a single auto-hide countdown pending; every call
        // still starts a new thread.
        if (backgroundTask != null) {
            backgroundTask.cancel();
        }
        backgroundTask = new BackgroundTask(this);
        Thread thread = new Thread(backgroundTask);
        thread.start();
    }

    @Override
    public final void onTaskFinished() {
        // Hides the bars, then drops the task reference so the next start has nothing to cancel.
        setBarsVisible(false);
        backgroundTask = null;
    }

    public final void onSwipeUp(int currentIndex) {
        int length = photoLoader.getStore().size();
        // The call is ignored when the store is empty or the index lies past its end.
        if (length > 0 && currentIndex < length) {
            this.currentIndex = currentIndex;

            TCAgent.onEvent(this, "PhotoUp");
            FlurryAgent.onEvent("PhotoUp");
            String path = getImagePath(currentIndex);
            HistoryItem item = new HistoryItem();
            item.fileName = FileUtils.getFileName(path);
            item.size = new File(path).length();
            item.actionType = -1073217536;
            item.path = path;
            item.sharePath = path;
            item.time = System.currentTimeMillis();
            item.status = 0;
            // Of the three swipes, only swipe-up records the share in history.
            boolean ans = HistoryDao.insert(this, item);

            String shareFilePcJson = "";

            if (fileHelper != null) {
                // Preferences are reloaded each time before the share JSON is built from the item.
                AppPreferences.readPreferences(this);
                shareFilePcJson = fileHelper.toShareJson(this, item);
            }
            // Direction code 1 marks an upward swipe.
            sendChannelMessage(new ChannelMessage(-1325400059, MessageFactory.shareFile(item.sharePath, 1, shareFilePcJson)));
        }
    }

    public final void onSwipeRight(int currentIndex) {
        TCAgent.onEvent(this, "PhotoRight");
        FlurryAgent.onEvent("PhotoRight");
        // Builds the same item as onSwipeUp but writes no history and sends direction code 3; the
        // index must lie within the store.
        String path = getImagePath(currentIndex);
        HistoryItem item = new HistoryItem();
        item.fileName = FileUtils.getFileName(path);
        item.size = new File(path).length();
        item.actionType = -1073217536;
        item.path = path;
        item.sharePath = path;
        item.time = System.currentTimeMillis();
        item.status = 0;
        String shareFilePcJson = "";

        if (fileHelper != null) {
            AppPreferences.readPreferences(this);
            shareFilePcJson = fileHelper.toShareJson(this, item);
        }
        sendChannelMessage(new ChannelMessage(-1325400059, MessageFactory.shareFile(item.sharePath, 3, shareFilePcJson)));
    }

    public final void onSwipeLeft(int currentIndex) {
        TCAgent.onEvent(this, "PhotoLeft");
        FlurryAgent.onEvent("PhotoLeft");
        // Works like onSwipeRight except that it sends direction code 2.
        String path = getImagePath(currentIndex);
        HistoryItem item = new HistoryItem();
        item.fileName = FileUtils.getFileName(path);
        item.size = new File(path).length();
        item.actionType = -1073217536;
        item.path = path;
        item.sharePath = path;
        item.time = System.currentTimeMillis();
        item.status = 0;
        String shareFilePcJson = "";
        if (fileHelper != null) {
            AppPreferences.readPreferences(this);
            shareFilePcJson = fileHelper.toShareJson(this, item);
        }

        sendChannelMessage(new ChannelMessage(-1325400059, MessageFactory.shareFile(item.sharePath, 2, shareFilePcJson)));
    }

    public final PhotoSource getPhotoSource() {
        // Gives callers the single loader this activity built, together with its store and cache.
        return photoLoader;
    }

    @Override
    public final void toggleBars() {
        setBarsVisible(!barsVisible);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right transition as the screen closes.
        finish();
        overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_layout:
                TCAgent.onEvent(this, "PhotoBack");
                FlurryAgent.onEvent("PhotoBack");
                finish();
                overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
                break;
            // A tap anywhere on the bottom bar, or on the delete area, opens a confirmation dialog
            // before DeleteImageListener acts.
            case R.id.bottom_bar_layout:
            case R.id.image_delete:
                TCAgent.onEvent(this, "PhotoDel");
                FlurryAgent.onEvent("PhotoDel");
                // The check keeps the dialog from being attached to a window that is already going
                // away.
                if (!isFinishing()) {
                    new ConfirmDialog(this).setTitle(R.string.image_browser_operation_tip).setMessage(R.string.image_delete_tip).setButtons(R.string.sure_operation, R.string.cancel_operation,
                            new DeleteImageListener(this)).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager); // 加载布局文件
        pager = (ViewPager) findViewById(R.id.pager);
        deleteLayout = (LinearLayout) findViewById(R.id.image_delete);
        topBar = (RelativeLayout) findViewById(R.id.top_bar_layout);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar_layout);
        topBar.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        pager.setOnPageChangeListener(new ImagePageChangeListener(this));
        DisplayMetrics outMetrics;
        outMetrics = new DisplayMetrics();
        // The screen's pixel width and height become the size limits passed to
        // ResizingPhotoLoader.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        fileHelper = new FileHelper();
        photoLoader = new ResizingPhotoLoader(this, width, height);
        photoLoader.setStore(PhotoStore.current);
        CacheConfig imageFileSource = new CacheConfig(this, folderName);
        // Defaults are applied first, and then the disk cache is enabled explicitly.
        imageFileSource.applyDefaults();
        imageFileSource.enabled = true;
        photoLoader.setCache(new PhotoCache(imageFileSource));
        photoLoader.setFadeIn(false);
        // The page count is fixed at the store size read here.
        adapter = new ImagePagerAdapter(this, this.getSupportFragmentManager(),  photoLoader.getStore().size());
        this.pager.setAdapter(adapter);
        int pageMargin = (int) this.getResources().getDimension(R.dimen.image_detail_pager_margin);
        this.pager.setPageMargin(pageMargin);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without the extra, currentIndex stays -1 and the pager stays on its first page.
        currentIndex = getIntent().getIntExtra("extra_image", -1);
        if (currentIndex != -1) {
            pager.setCurrentItem(currentIndex);
        }
        // Starts the auto-hide countdown as soon as the screen opens.
        startBackgroundTask();
    }

    @Override
    protected void onDestroy() {
        // Closes the loader's disk cache and tells the channel that sharing has stopped whenever
        // the viewer is destroyed.
        this.photoLoader.getCache().close();
        sendChannelMessage(new ChannelMessage(-1325400059, MessageFactory.endShare()));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "ImageDetailActivity");
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "ImageDetailActivity"); // 统计页面
        TCAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions open in onStart and close in onStop, while page timing pairs onResume
        // with onPause.
        FlurryAgent.onPageView();
        //关闭日志输出
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
