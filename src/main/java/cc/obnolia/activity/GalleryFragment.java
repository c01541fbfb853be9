/*
 * Photo gallery page with two views: a list of albums, and a detail page with a grid of one
 * album's images. onCreate() starts loader 1 through GalleryItemAdapter, and GalleryHandler turns
 * its results into the album list. GalleryAlbumClickListener then starts loader 2 for one bucket,
 * and the back button in onClick() removes it again. Tapping a grid image calls shareImage(),
 * which broadcasts the photo to the service and opens the detail viewer. The static bucketSelected
 * flag tells GalleryHandler whether it may show the album list, and both image fetchers are paused
 * and resumed along with the page.
 */
package cc.obnolia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.bitmapfun.ImageDetailActivity;
import cc.obnolia.materialdesign.views.ProgressWheel;
import cc.obnolia.photo.CursorUtil;
import cc.obnolia.photo.FileNameHelper;
import cc.obnolia.photo.GalleryItemAdapter;
import cc.obnolia.photo.ImageCache;
import cc.obnolia.photo.ImageCacheHolder;
import cc.obnolia.photo.ImageFetcher;
import cc.obnolia.photo.ImageGridAdapter;
import cc.obnolia.photo.PhotoInfo;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.MyGridView;
import cc.obnolia.utils.ScreenUtils;
import cc.obnolia.view.ObservableListView;
import cc.obnolia.view.ScrollCallback;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * @description:　相册界面
 */
public final class GalleryFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance. It is true while an album's grid is open,
     * and GalleryHandler keeps the album list hidden while it is set.
     */
    public static boolean bucketSelected = false;
    private View rootView;
    LocalBroadcastManager localBroadcastManager;
    FragmentActivity hostActivity;
    public int screenWidth;
    /**
     * 14 dp in pixels, subtracted from screenWidth when grid thumbnails are sized to a quarter of
     * the width.
     */
    int padding;
    /**
     * VideoViewHolder entries rebuilt by GalleryHandler. When any images exist, index 0 holds the
     * combined recent entry.
     */
    ArrayList albums;
    MyGridView imageGrid;// 图库图片列表
    ObservableListView albumList;// 图库相册列表
    LinearLayout detailPage;// 图库图片列表
    TextView titleText;// 相册标题栏
    public ImageGridAdapter imageAdapter;
    GalleryItemAdapter imageCursorAdapter;
    /**
     * Grid position of the last tapped image, which is passed to the detail viewer.
     */
    int selectedImageIndex;
    /**
     * Fetcher for the open album's grid. It stays null until an album is tapped, which is why the
     * lifecycle methods check it.
     */
    public ImageFetcher albumAdapter;
    /**
     * Fetcher for the 50 dp album thumbnails, created in onCreate().
     */
    ImageFetcher thumbAdapter;
    private FileNameHelper fileNameHelper;
    ProgressWheel listProgress;
    ProgressWheel gridProgress;
    TextView nullTip;
    TextView gridNullTip;
    private final String pageName = "GalleryFragment";

    Handler handler = new GalleryHandler(this);

    public GalleryFragment() {
    }

    /**
     * Returns the view inflated in onCreate(), detaching it from any previous parent first.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();

        // Inflated against the pager only to get layout params; the view is returned from
        // onCreateView().
        rootView = hostActivity.getLayoutInflater().inflate(R.layout.fragment_gallery, (ViewGroup) getActivity().findViewById(R.id.vPager), false);
        localBroadcastManager = LocalBroadcastManager.getInstance(hostActivity);
        screenWidth = ScreenUtils.getWidth(hostActivity);
        padding = StorageHelper.dpToPx(hostActivity, 14F);

        fileNameHelper = new FileNameHelper();
        // Reset here because the static flag may still be true from an earlier instance.
        bucketSelected = false;
        thumbAdapter = new ImageFetcher(hostActivity, StorageHelper.dpToPx(hostActivity, 50F), StorageHelper.dpToPx(hostActivity, 50F));
        thumbAdapter.loadDefaultBitmap();

        ImageCache cahcePramas = new ImageCache(getActivity(), "");
        cahcePramas.init();
        cahcePramas.diskCacheEnabled = false;

        thumbAdapter.setMemoryCache(new ImageCacheHolder(cahcePramas));
        thumbAdapter.setFadeIn(true);

        detailPage = (LinearLayout) rootView.findViewById(R.id.gallery_detail);
        nullTip = (TextView) rootView.findViewById(R.id.media_null);
        listProgress = (ProgressWheel) rootView.findViewById(R.id.list_progress);
        gridProgress = (ProgressWheel) rootView.findViewById(R.id.grid_progress);
        gridNullTip = (TextView) rootView.findViewById(R.id.grid_media_null);
        LinearLayout menuButton = (LinearLayout) rootView.findViewById(R.id.ivBtnBack);
        menuButton.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.tvTitleName);

        ListView imageList = (ListView) rootView.findViewById(R.id.galleryList);
        // Loader 1 is started only when no adapter exists yet, and the adapter also acts as the
        // loader's callbacks.
        if (imageCursorAdapter == null) {
            BeanCloudApplication.flagD = false;
            imageCursorAdapter = new GalleryItemAdapter(hostActivity, handler);
            imageList.setAdapter(imageCursorAdapter);
            hostActivity.getSupportLoaderManager().initLoader(1, null, imageCursorAdapter);
        }

        albumList = (ObservableListView) rootView.findViewById(R.id.scroll);

        // Gives the album list the activity's container. If the activity implements
        // ScrollCallback, the list also reports scrolling to it.
        ViewGroup container = (ViewGroup) hostActivity.findViewById(R.id.container);
        albumList.setContainer(container);
        if (hostActivity instanceof ScrollCallback) {
            albumList.setScrollCallback((ScrollCallback) hostActivity);
        }
        albumList.setOnItemClickListener(new GalleryAlbumClickListener(this));
        imageGrid = (MyGridView) rootView.findViewById(R.id.grid_gallery);
    }


    @Override
    public final void onResume() {
        super.onResume();
        TCAgent.onPageStart(hostActivity, pageName);

        // Lets image loading run again after onPause() paused it.
        if (thumbAdapter != null) {
            thumbAdapter.setPauseWork(false);
            thumbAdapter.setExitTasksEarly(false);
        }
        if (albumAdapter != null) {
            albumAdapter.setPauseWork(false);
            albumAdapter.setExitTasksEarly(false);
        }
    }

    @Override
    public final void onClick(View v) {
        // Leaving the detail page destroys loader 2 and clears bucketSelected. It then shows the
        // album list again, or the empty tip if the album adapter has no rows.
        switch (v.getId()) {
            case R.id.ivBtnBack:
                TCAgent.onEvent(hostActivity, "GalleryBack");
                detailPage.setVisibility(View.GONE);
                hostActivity.getSupportLoaderManager().destroyLoader(2);
                bucketSelected = false;
                if (imageCursorAdapter.getCount() == 0) {
                    albumList.setVisibility(View.GONE);
                    nullTip.setText(R.string.image_null);
                    nullTip.setVisibility(View.VISIBLE);
                } else {
                    albumList.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TCAgent.onPageEnd(hostActivity, pageName);

        // Pausing and exiting early stops image work while the page is not shown; onResume() undoes both.
        if (albumAdapter != null) {
            albumAdapter.setPauseWork(true);
            albumAdapter.setExitTasksEarly(true);
        }
        if (thumbAdapter != null) {
            thumbAdapter.setPauseWork(true);
            thumbAdapter.setExitTasksEarly(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both loaders live in the activity's LoaderManager, so they are destroyed here so that
        // they do not outlive the fragment. Both memory caches are cleared first.
        if (thumbAdapter != null) {
            thumbAdapter.getMemoryCache().clearCache();
        }
        if (albumAdapter != null) {
            albumAdapter.getMemoryCache().clearCache();
        }
        hostActivity.getSupportLoaderManager().destroyLoader(1);
        hostActivity.getSupportLoaderManager().destroyLoader(2);
    }

    /**
     * 分享照片
     */
    public final void shareImage(PhotoInfo photo) {
        File file = new File(photo.path);
        if (file.exists()) {
            // getFileName is static, so fileNameHelper is only checked for null; when it is null,
            // an empty name is sent.
            String text = fileNameHelper != null ? FileNameHelper.getFileName(hostActivity, photo) : "";
            ServiceMessage message = new ServiceMessage(-1325400059, WebMessages.sendImageFileMessage(photo.path, 0, text));
            Intent intent = new Intent("cn.beancloud.channel.services");
            intent.putExtra("type", message);
            localBroadcastManager.sendBroadcast(intent);

            Cursor cursor = imageAdapter != null ? imageAdapter.getCursor() : null;
            CursorUtil.loadNames(cursor);
            Intent intent1 = new Intent(hostActivity, ImageDetailActivity.class);
            // The grid position that GalleryImageClickListener set just before it called this
            // method.
            intent1.putExtra("extra_image", selectedImageIndex);
            hostActivity.startActivity(intent1);
        }
    }
}
