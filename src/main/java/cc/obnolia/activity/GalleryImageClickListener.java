/*
 * Shares a tapped grid image. It records the position as selectedImageIndex, reads the PhotoInfo
 * from the cell view's tag and calls shareImage().
 */
package cc.obnolia.activity;

import android.view.View;
import android.widget.AdapterView;

import cc.obnolia.photo.PhotoInfo;

final class GalleryImageClickListener implements AdapterView.OnItemClickListener {
    final GalleryFragment fragment;

    GalleryImageClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Skipped when there is no grid adapter or the cell view is null.
        if (fragment.imageAdapter != null && view != null) {
            fragment.selectedImageIndex = position;
            PhotoInfo photo = (PhotoInfo) view.getTag();
            fragment.shareImage(photo);
        }
    }
}
