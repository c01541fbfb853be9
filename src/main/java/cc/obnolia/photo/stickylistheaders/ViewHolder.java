package cc.obnolia.photo.stickylistheaders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one track row.
 */
public final class ViewHolder {
    public TextView nameView;
    public TextView artistView;
    public TextView albumView;
    public ImageView playingView;
}
