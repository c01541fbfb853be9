/*
 * Opens an album when one of its rows is tapped. It marks a bucket as selected and builds a new
 * ImageFetcher and ImageGridAdapter for the grid. It starts loader 2 with the album name as the
 * "bucket" argument and replaces the album list with the detail page, titled with that name.
 * GalleryFragment's back button undoes this by destroying loader 2 and clearing bucketSelected.
 */
package cc.obnolia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.obnolia.adapter.VideoViewHolder;
import cc.obnolia.photo.ImageCache;
import cc.obnolia.photo.ImageCacheHolder;
import cc.obnolia.photo.ImageFetcher;
import cc.obnolia.photo.ImageGridAdapter;

final class GalleryAlbumClickListener implements AdapterView.OnItemClickListener {
    final GalleryFragment fragment;

    GalleryAlbumClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Ignored until the album cursor adapter exists, and also when the row view is null.
        if (fragment.imageCursorAdapter != null && view != null) {
            // The position is used directly as an index into fragment.albums. GalleryHandler puts
            // the combined recent entry at index 0, so tapping position 0 passes that entry's
            // label as the bucket.
            VideoViewHolder holder = (VideoViewHolder) fragment.albums.get(position);
            String bucketName = holder.name;
            GalleryFragment.bucketSelected = true;
            // Thumbnails are a quarter of the screen width minus the padding. For example,
            // screenWidth 1080 and padding 42 give 1038 / 4 = 259 pixels, using integer division.
            fragment.albumAdapter = new ImageFetcher(fragment.hostActivity, (fragment.screenWidth - fragment.padding) / 4, (fragment.screenWidth - fragment.padding) / 4);
            fragment.albumAdapter.loadDefaultBitmap();
            ImageCache cache = new ImageCache(fragment.getActivity(), "");
            cache.init();
            cache.diskCacheEnabled = false;
            fragment.albumAdapter.setMemoryCache(new ImageCacheHolder(cache));
            fragment.albumAdapter.setFadeIn(true);
            fragment.imageAdapter = null;
            // Each album tap builds a new grid adapter. The same adapter also serves as the grid's
            // scroll listener and as the loader callbacks.
            fragment.imageAdapter = new ImageGridAdapter(fragment.hostActivity, fragment.handler, fragment.screenWidth, fragment.albumAdapter, fragment.imageGrid);
            fragment.imageGrid.setAdapter(fragment.imageAdapter);
            fragment.imageGrid.setOnScrollListener(fragment.imageAdapter);
            Bundle bundle = new Bundle();
            bundle.putString("bucket", bucketName);
            // initLoader reuses a live loader that already has id 2 and ignores the new bundle in
            // that case. The back button destroys loader 2 so that the next album starts a new
            // load.
            fragment.hostActivity.getSupportLoaderManager().initLoader(2, bundle, fragment.imageAdapter);
            fragment.imageGrid.setOnItemClickListener(new GalleryImageClickListener(fragment));
            fragment.detailPage.setVisibility(View.VISIBLE);
            fragment.albumList.setVisibility(View.GONE);
            fragment.nullTip.setVisibility(View.GONE);
            fragment.titleText.setText(bucketName);
        }
    }
}
