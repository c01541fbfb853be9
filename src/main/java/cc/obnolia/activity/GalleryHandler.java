/*
 * Updates GalleryFragment's views from messages whose obj is an Integer count. Code 10000001
 * switches between the album list and the empty tip, and 10000003 does the same for the image grid
 * and its own empty tip. Code 20000013 rebuilds the album entries from the album cursor and sorts
 * them by name. It then puts a combined recent entry first and installs a new AlbumListAdapter.
 */
package cc.obnolia.activity;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.obnolia.R;
import cc.obnolia.adapter.VideoViewHolder;
import cc.obnolia.photo.AlbumListAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

final class GalleryHandler extends Handler {
    final GalleryFragment fragment;

    GalleryHandler(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 10000001:
                    fragment.albumList.setVisibility(View.GONE);
                    fragment.listProgress.setVisibility(View.GONE);
                    fragment.gridProgress.setVisibility(View.GONE);

                    // Expects obj to be a non-null Integer, because it is unboxed here.
                    if ((Integer) msg.obj == 0) {
                        fragment.albumList.setVisibility(View.GONE);
                        fragment.nullTip.setText(R.string.image_null);
                        fragment.nullTip.setVisibility(View.VISIBLE);
                    } else {
                        fragment.nullTip.setVisibility(View.GONE);
                        fragment.albumList.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10000003:
                    if ((Integer) msg.obj == 0) {
                        fragment.imageGrid.setVisibility(View.GONE);
                        fragment.nullTip.setVisibility(View.GONE);
                        fragment.gridNullTip.setText(R.string.image_null);
                        fragment.gridNullTip.setVisibility(View.VISIBLE);

                    } else {
                        fragment.gridNullTip.setVisibility(View.GONE);
                        fragment.imageGrid.setVisibility(View.VISIBLE);
                    }
                    break;
                case 20000013:
                    // Same contract as above: obj holds the row count as an Integer.
                    int count = (Integer) msg.obj;
                    fragment.listProgress.setVisibility(View.GONE);
                    fragment.gridProgress.setVisibility(View.GONE);

                    if (count == 0) {
                        fragment.albumList.setVisibility(View.GONE);
                        fragment.gridNullTip.setVisibility(View.GONE);
                        fragment.nullTip.setText(R.string.image_null);
                        fragment.nullTip.setVisibility(View.VISIBLE);

                    } else {
                        // While a bucket's grid is open the album list stays hidden. The albums
                        // are still rebuilt, so the list is up to date when the user goes back.
                        if (!GalleryFragment.bucketSelected) {
                            fragment.nullTip.setVisibility(View.GONE);
                            fragment.albumList.setVisibility(View.VISIBLE);
                        }

                        // A new list replaces the old one, and GalleryAlbumClickListener indexes
                        // into it by position.
                        fragment.albums = new ArrayList();

                        Cursor cursor = fragment.imageCursorAdapter.getCursor();
                        if (cursor != null && cursor.getCount() > 0) {
                            long totalCount = 0L;

                            int i;
                            VideoViewHolder holder;
                            // Each row supplies a path from column 1, a name from column 5 and a
                            // count from column 6. The counts are added up for the combined entry.
                            for (i = 0; i < cursor.getCount(); ++i) {
                                cursor.moveToPosition(i);
                                holder = new VideoViewHolder();
                                holder.path = cursor.getString(1);
                                holder.name = cursor.getString(5);
                                holder.count = cursor.getInt(6);
                                fragment.albums.add(holder);
                                totalCount += holder.count;

                            }

                            Collator collator = Collator.getInstance();
                            // Sorted before the combined entry is inserted, so that entry stays at
                            // index 0.
                            Collections.sort(fragment.albums, new AlbumNameComparator(fragment, collator));
                            holder = new VideoViewHolder();
                            cursor.moveToFirst();
                            holder.path = cursor.getString(1);
                            holder.name = fragment.hostActivity.getString(R.string.newimage);
                            // The summed count is capped at 100. For example, albums of 40 and 75
                            // images give 115, which is stored as 100, while albums of 30 and 20
                            // give 50.
                            holder.count = (int) (totalCount > 100L ? 100L : totalCount);
                            fragment.albums.add(0, holder);
                        }

                        // Still built when the cursor is null or empty; in that case the adapter
                        // covers an empty list.
                        AlbumListAdapter adapter = new AlbumListAdapter(fragment.hostActivity, fragment.albums, fragment.thumbAdapter);
                        fragment.albumList.setAdapter(adapter);
                        // The adapter also receives the list's scroll events.
                        fragment.albumList.setOnScrollListener(adapter);
                    }
                    break;
                default:
                    break;
            }

        }

    }
}
