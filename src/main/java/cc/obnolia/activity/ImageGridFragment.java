/*
 * Photo screen that shows device images in a grid grouped under sticky headers. onCreate builds
 * the view tree once, sizes a thumbnail loader from the screen width, and starts a cursor loader
 * through a PhotoCursorAdapter that receives a PhotoHandler. That handler calls loadImages when a
 * message reports a nonzero count, and loadImages turns the cursor into GridItem rows for the
 * sticky grid. Tapping an item broadcasts a service message about the image file and opens
 * ImageDetailActivity at that position.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.bitmapfun.ImageDetailActivity;
import cc.obnolia.photo.CursorUtil;
import cc.obnolia.photo.FileNameHelper;
import cc.obnolia.photo.ImageCache;
import cc.obnolia.photo.PhotoUtil;
import cc.obnolia.photo.ImageCacheHolder;
import cc.obnolia.photo.ImageFetcher;
import cc.obnolia.photo.PhotoCursorAdapter;
import cc.obnolia.photo.PhotoInfo;
import cc.obnolia.photo.headerGridview.GridItem;
import cc.obnolia.photo.headerGridview.StickyGridAdapter;
import cc.obnolia.photo.headerGridview.StickyGridHeadersGridView;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.ScreenUtils;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final String TAG = ImageGridFragment.class.getSimpleName();

    /**
     * Pixel value of 14dp. It is taken off the screen width before the width is split into four
     * thumbnail columns, and it is passed to the sticky grid adapter.
     */
    private int spacing;

    private FragmentActivity activity;
    LocalBroadcastManager localBroadcastManager;
    PhotoUtil imageHelper = null;
    private View rootView;
    PhotoCursorAdapter imageAdapter;
    StickyGridAdapter gridAdapter;
    StickyGridHeadersGridView gridView;
    /**
     * Built by loadImages; onItemClick indexes it by the clicked position, so it must stay in step
     * with the adapter currently set on gridView.
     */
    private List items;
    /**
     * Static, so every instance shares the width last measured in onCreate.
     */
    public static int screenWidth;
    private int selectedPosition = 0;
    TextView emptyView;
    ProgressBar progressBar;
    private ImageFetcher imageLoader;
    /**
     * Created at field initialisation, so it already exists when onCreate hands it to the adapter.
     */
    Handler handler = new PhotoHandler(this);

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The root view is built once in onCreate(Bundle) and reused, so it is detached from any old
        // parent first; adding a view that still has a parent throws.
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.vPager);
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        screenWidth = ScreenUtils.getWidth(activity);
        spacing = StorageHelper.dpToPx(activity, 14.0F);
        imageHelper = new PhotoUtil();
        emptyView = (TextView) rootView.findViewById(R.id.media_null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Thumbnails are square, a quarter of the width left after spacing. For example, a 1080px
        // screen with 42px spacing gives (1080 - 42) / 4 = 259px, because integer division drops
        // the half pixel.
        imageLoader = new ImageFetcher(activity, (screenWidth - spacing) / 4, (screenWidth - spacing) / 4);
        imageLoader.loadDefaultBitmap();

        // The new cache is cleared and has its disk flag turned off before the holder hands it to
        // the loader as the memory cache.
        ImageCache imageCache = new ImageCache(getActivity(), "");
        imageCache.clearCache();
        imageCache.diskCacheEnabled = false;

        ImageCacheHolder imageCacheHolder = new ImageCacheHolder(imageCache);

        imageLoader.setMemoryCache(imageCacheHolder);
        imageLoader.setFadeIn(true);

        GridView cameraGrid = (GridView) rootView.findViewById(R.id.camera_grid);
        // The adapter and its loader with id 0 are set up only once; the same id is destroyed in
        // onDestroy().
        if (imageAdapter == null) {
            imageAdapter = new PhotoCursorAdapter(activity, handler);
            cameraGrid.setAdapter(imageAdapter);
            activity.getSupportLoaderManager().initLoader(0, null, imageAdapter);
        }
        // cameraGrid only hosts the cursor adapter that drives loading. The items themselves are
        // shown in this sticky-header grid, which gets its adapter from loadImages.
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.scroll);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so analytics time the page while it
        // is visible.
        TCAgent.onPageStart(activity, TAG);
        if (imageLoader != null) {
            imageLoader.setPauseWork(false);
            imageLoader.setExitTasksEarly(false);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // gridAdapter is null until loadImages has run once, so any click before the first load is
        // ignored.
        if (gridAdapter != null && view != null) {
            GridItem item = (GridItem) items.get(position);
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.id = item.getId();
            photoInfo.path = item.getPath();
            photoInfo.name = item.getName();
            photoInfo.time = item.getTime();
            this.selectedPosition = position;
            TCAgent.onEvent(activity, "PhotoReview");
            final File _file = new File(photoInfo.path);
            // Nothing is broadcast or opened when the file no longer exists on disk, for example
            // if it was deleted after the cursor was read.
            if (_file.exists()) {
                String url = "";
                // url stays empty when imageHelper is null; otherwise FileNameHelper derives it
                // from the activity and the photo info.
                if (imageHelper != null) {
                    url = FileNameHelper.getFileName(activity, photoInfo);
                }
                // The file message is wrapped under a fixed type code and sent as a local
                // broadcast on the services action, which reaches only receivers inside this app.
                ServiceMessage msg = new ServiceMessage(-1325400059, WebMessages.sendImageFileMessage(photoInfo.path, 0, url));
                Intent intent = new Intent("cn.beancloud.channel.services");
                intent.putExtra("type", msg);
                localBroadcastManager.sendBroadcast(intent);

                Cursor cursor = null;
                if (imageAdapter != null) {
                    cursor = imageAdapter.getCursor();
                }
                // The adapter cursor, possibly null, goes to CursorUtil before the detail screen
                // opens; the detail activity itself receives only the position under extra_image.
                CursorUtil.loadNames(cursor);

                Intent intent2 = new Intent(activity, ImageDetailActivity.class);
                intent2.putExtra("extra_image", this.selectedPosition);
                startActivity(intent2);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activity, TAG);
        if (imageLoader != null) {
            // Loading is paused and queued tasks cancelled while hidden; onResume() reverses both.
            imageLoader.setPauseWork(true);
            imageLoader.setExitTasksEarly(true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.getMemoryCache().clearCache();
        }
        // Destroys loader 0 started in onCreate(Bundle).
        activity.getSupportLoaderManager().destroyLoader(0);
    }

    /**
     * 重新加载照片
     */
    public final void loadImages() {
        // Rebuilds every grid item from the adapter cursor. Headers come from column 6, path and
        // name from columns 1 and 2, the time from date_added (column 4, seconds) and the id from column 0. Any exception still leaves a grid
        // with whatever items were read.
        items = new ArrayList();
        String bTile = "";
        int titleG = 0;
        try {
            Cursor cursor = imageAdapter.getCursor();
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    long rowId = cursor.getLong(0);
                    String tile = cursor.getString(6);

                    GridItem gItem = new GridItem();
                    // a new header starts whenever the group title changes
                    if (!bTile.equalsIgnoreCase(tile)) {
                        titleG++;
                        bTile = tile;
                        gItem.setHeader(tile);
                    } else {
                        gItem.setHeader(bTile);
                    }
                    // Rows whose title matches the row before share an id, so titles A, A, B give
                    // ids 1, 1, 2. Equal titles that are not adjacent get separate ids, so
                    // grouping depends on the cursor's order. A null title never matches and opens
                    // a new header each time.
                    gItem.setHeaderId(titleG);

                    gItem.setId(rowId);

                    gItem.setPath(cursor.getString(1));
                    gItem.setName(cursor.getString(2));
                    gItem.setTime(cursor.getLong(4) * 1000L);
                    gItem.prepare();
                    items.add(gItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every load builds a new adapter that replaces the grid's previous one. The progress bar
        // is hidden even when the cursor was empty or reading failed.
        gridAdapter = new StickyGridAdapter(activity, items, screenWidth, spacing, imageLoader);
        gridView.setAdapter(gridAdapter);
        progressBar.setVisibility(View.GONE);
    }
}
