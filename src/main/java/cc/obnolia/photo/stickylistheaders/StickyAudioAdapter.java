package cc.obnolia.photo.stickylistheaders;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.adapter.VideoViewHolder;

import java.util.List;

/**
 * Tracks grouped by index letter (the holder's artist field): a row shows the name, artist and
 * album and a marker on the playing track, and the first row of a group shows the letter. A tap
 * posts 20000002 with the row view and its position.
 */
public final class StickyAudioAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final FragmentActivity activity;
    private final Handler handler;
    private final List tracks;
    private int playingPosition = -1;

    public StickyAudioAdapter(FragmentActivity activity, Handler handler, List tracks) {
        this.activity = activity;
        this.handler = handler;
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The index letter shown above the track's group. */
    public String getHeader(int position) {
        return ((VideoViewHolder) tracks.get(position)).artist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.audio_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) row.findViewById(R.id.audio_name);
            holder.artistView = (TextView) row.findViewById(R.id.audio_artist);
            holder.albumView = (TextView) row.findViewById(R.id.audio_album);
            holder.playingView = (ImageView) row.findViewById(R.id.is_music_playing);
            row.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) row.getTag();
        VideoViewHolder track = (VideoViewHolder) tracks.get(position);
        holder.nameView.setText(track.name);
        holder.artistView.setText(track.path);
        holder.albumView.setText(track.title);
        holder.playingView.setVisibility(position == playingPosition ? View.VISIBLE : View.GONE);
        TextView header = (TextView) row.findViewById(R.id.audio_header);
        boolean first = position == 0 || !getHeader(position).equals(getHeader(position - 1));
        header.setText(getHeader(position));
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Marks the track at position as playing on newHolder and clears the old holder's marker.
     * With reset the marker is taken off instead.
     */
    public void updatePlaying(int position, ViewHolder newHolder, ViewHolder oldHolder, boolean reset) {
        if (oldHolder != null && oldHolder != newHolder) {
            oldHolder.playingView.setVisibility(View.GONE);
        }
        if (reset) {
            playingPosition = -1;
            if (newHolder != null) {
                newHolder.playingView.setVisibility(View.GONE);
            }
        } else {
            playingPosition = position;
            if (newHolder != null) {
                newHolder.playingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message message = handler.obtainMessage(20000002, position, 0, view);
        handler.sendMessage(message);
    }
}
