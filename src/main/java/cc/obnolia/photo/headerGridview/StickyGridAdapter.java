package cc.obnolia.photo.headerGridview;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.photo.ImageFetcher;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * Photos in square cells, four to a row, under a sticky header per date group.
 */
public final class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final FragmentActivity activity;
    private final List items;
    private final int cellSize;
    private final ImageFetcher imageFetcher;

    public StickyGridAdapter(FragmentActivity activity, List items, int screenWidth, int spacing, ImageFetcher imageFetcher) {
        this.activity = activity;
        this.items = items;
        this.cellSize = (screenWidth - spacing) / 4;
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((GridItem) items.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        imageFetcher.loadImage(((GridItem) items.get(position)).getPath(), imageView, null);
        return imageView;
    }

    @Override
    public long getHeaderId(int position) {
        return ((GridItem) items.get(position)).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(activity);
        }
        header.setText(((GridItem) items.get(position)).getHeader());
        return header;
    }
}
