/*
 * Turns messages posted to the music screen into UI changes on its MusicFragment, reading and
 * writing the fragment's views and selection fields directly. 20000001 switches between the list
 * and the empty view. 20000002 handles a row click by selecting and marking that track and opening
 * the panel. 20000004 reloads the tracks, resets the marked row and closes the panel. Null
 * messages and other codes are ignored.
 */
package cc.obnolia.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.materialdesign.views.ViewUtils;
import cc.obnolia.photo.stickylistheaders.ViewHolder;

final class MusicHandler extends Handler {
    final MusicFragment fragment;

    MusicHandler(MusicFragment musicPlaylistFragment) {
        this.fragment = musicPlaylistFragment;
    }

    public final void handleMessage(Message msg) {
        ViewHolder holder;
        View v;
        int clickedPosition = 0;
        if (msg != null) {
            switch (msg.what) {
                case 20000001:
                    if (msg.obj != null) {
                        // obj must be an Integer. 0, as posted by loadTracks, means there is no
                        // audio; any other value shows the list.
                        if ((Integer) msg.obj == 0) {
                            // 没有音频内容
                            fragment.listView.setVisibility(View.GONE);
                            fragment.emptyView.setText(R.string.audio_null);
                            fragment.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // 有音频内容
                            fragment.emptyView.setVisibility(View.GONE);
                            fragment.listView.setVisibility(View.VISIBLE);
                        }
                        // The panel is hidden in both cases, so it does not stay open over a
                        // changed list.
                        MusicFragment.musicOpPage.setVisibility(View.GONE);
                    }
                    break;
                case 20000002:
                    if (msg.obj != null) {
                        v = (View) msg.obj;
                        // arg1 carries the clicked list position and obj the clicked row view.
                        clickedPosition = msg.arg1;
                        fragment.paused = false;
                        fragment.fabButton.setVisibility(View.VISIBLE);
                        fragment.playButton.setVisibility(View.GONE);
                        fragment.stopButton.setVisibility(View.VISIBLE);
                        fragment.currentPosition = clickedPosition;
                        // Reuses row views cached in the tag by an earlier click or skipTrack;
                        // otherwise looks them up and caches them.
                        holder = (ViewHolder) v.getTag();
                        if (holder == null) {
                            holder = new ViewHolder();
                            holder.nameView = (TextView) v.findViewById(R.id.audio_name);
                            holder.artistView = (TextView) v.findViewById(R.id.audio_artist);
                            holder.albumView = (TextView) v.findViewById(R.id.audio_album);
                            holder.playingView = (ImageView) v.findViewById(R.id.is_music_playing);
                            v.setTag(holder);
                        }
                        fragment.adapter.updatePlaying(clickedPosition, holder,
                                fragment.currentHolder, false);
                        if (Build.VERSION.SDK_INT >= 21) {
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            fragment.revealX = location[0] + v.getWidth() / 2;
                            // Uses the same centre formula as the fab in MusicFragment.onClick, so
                            // the reveal grows from the tapped row.
                            fragment.revealY = location[1] + ViewUtils.getBarHeight(fragment.activity) / 2;
                        }
                        fragment.showControls();
                        fragment.currentHolder = holder;
                    }
                    break;
                case 20000004:
                    // The reload runs whether or not obj is set, but the UI changes below need
                    // obj. An empty reload also posts its own 20000001.
                    fragment.loadTracks();
                    if (msg.obj != null) {
                        if ((Integer) msg.obj == 0) {
                            // 没有音频内容
                            fragment.listView.setVisibility(View.GONE);
                            fragment.emptyView.setText(R.string.audio_null);
                            fragment.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // 有音频内容
                            fragment.emptyView.setVisibility(View.GONE);
                            fragment.listView.setVisibility(View.VISIBLE);
                        }
                        // The old row views belonged to the replaced adapter, so the reference is
                        // dropped.
                        fragment.currentHolder = null;
                        fragment.fabButton.setVisibility(View.GONE);
                        fragment.hideControls();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
