package cc.obnolia.photo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.adapter.VideoViewHolder;

import java.util.ArrayList;

/**
 * Albums with a thumbnail of their newest photo, their name and their photo count.
 */
public final class AlbumListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private final Activity activity;
    private final ArrayList albums;
    private final ImageFetcher imageFetcher;

    public AlbumListAdapter(Activity activity, ArrayList albums, ImageFetcher imageFetcher) {
        this.activity = activity;
        this.albums = albums;
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.album_list_item, parent, false);
        }
        VideoViewHolder album = (VideoViewHolder) albums.get(position);
        ((TextView) row.findViewById(R.id.album_name)).setText(album.name);
        ((TextView) row.findViewById(R.id.album_count)).setText(String.valueOf(album.count));
        imageFetcher.loadImage(album.path, (ImageView) row.findViewById(R.id.album_thumb), null);
        return row;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Decoding waits while the list is flung.
        imageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
