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
    
    public VideoViewHolder()
    {
    }

    @Override
    public final void setPosition(int position)
    {
        this.position = position;
    }

    @Override
    public final void setArtist(String artist)
    {
        this.artist = artist;
    }

}
