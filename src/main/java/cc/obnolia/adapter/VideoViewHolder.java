/*
 * Holds one video row's views and values. VideoListAdapter.newView fills in the views and stores
 * the holder as the row view's tag, and bindView sets the text values. It extends HistoryItem, so
 * it can be passed wherever that type is expected.
 */
package cc.obnolia.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.history.HistoryItem;

public final class VideoViewHolder extends HistoryItem
{
    public TextView albumView;
    public TextView artistView;
    public String artist;
    public TextView durationView;
    public long id;
    public TextView nameView;
    public TextView newView;
    public ImageView playingView;
    public int position;
    public String puid;
    public ImageView thumbView;
    public String title;
    public ImageView iconView;
    public String dataPath;
    public long duration;
    
    public VideoViewHolder()
    {
    }

    public final void setPosition(int position)
    {
        this.position = position;
    }

    public final void setArtist(String artist)
    {
        this.artist = artist;
    }

}
