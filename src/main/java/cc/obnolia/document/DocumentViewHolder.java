package cc.obnolia.document;

import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.history.HistoryItem;

/**
 * Cached in a row's tag: holds the row's child views, plus the path, name and size fields from
 * HistoryItem that getView fills in.
 */
public final class DocumentViewHolder extends HistoryItem
{
    public ImageView icon;
    public TextView nameView;
    public TextView modifyView;
    public TextView sizeView;
    public TextView newBadge;
    public boolean selected = false;
}
