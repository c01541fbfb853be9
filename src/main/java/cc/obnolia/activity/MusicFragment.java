/*
 * Shows the device's audio files as a list grouped under index letters and drives a playback panel
 * for them. onCreate wires the views, many of which belong to the host activity. loadTracks then
 * reads the media cursor into VideoViewHolder entries, sorts them and binds them to a
 * StickyAudioAdapter. Row clicks and reloads arrive through MusicHandler, which sets
 * currentPosition and calls showControls. The prev, play, stop and next buttons move
 * currentPosition and send ServiceMessage broadcasts. currentPosition, currentAudio,
 * currentHolder, paused and the reveal coordinates are shared with MusicHandler and
 * RevealAnimatorListener.
 */
package cc.obnolia.activity;

import android.animation.Animator;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnolia.R;
import cc.obnolia.materialdesign.views.FloatingActionButton;
import cc.obnolia.materialdesign.views.ProgressWheel;
import cc.obnolia.materialdesign.views.ViewUtils;
import cc.obnolia.adapter.AudioListAdapter;
import cc.obnolia.adapter.MediaLibrary;
import cc.obnolia.adapter.VideoViewHolder;
import cc.obnolia.photo.stickylistheaders.StickyAudioAdapter;
import cc.obnolia.photo.stickylistheaders.StickyListHeadersListView;
import cc.obnolia.photo.stickylistheaders.ViewHolder;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.PinyinConverter;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MusicFragment extends Fragment implements View.OnClickListener {
    /**
     * Static so MusicHandler and RevealAnimatorListener can reach the panel; it is reassigned on
     * each onCreate.
     */
    public static LinearLayout musicOpPage;
    private final String TAG = "MusicFragment";
    /**
     * Whether music is paused
     */
    public boolean paused = false;
    MediaLibrary musicLoader = null;
    /**
     * Receives the empty-list message from loadTracks and is handed to both list adapters, which
     * is how row clicks and reloads reach this fragment.
     */
    Handler handler = new MusicHandler(this);
    Animator.AnimatorListener revealListener = new RevealAnimatorListener(this);
    TextView emptyView;
    /**
     * Screen coordinates of the reveal centre, set from the tapped view before showControls and
     * reset to 0 by hideControls.
     */
    int revealX = 0;
    int revealY = 0;
    View revealView;
    /**
     * Row views of the track marked as playing; passed to adapter.updatePlaying as the previous
     * row when another row is marked.
     */
    cc.obnolia.photo.stickylistheaders.ViewHolder currentHolder;
    Animation rotationAnimation;
    StickyAudioAdapter adapter;
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    ImageView musicPlayImg;
    StickyListHeadersListView listView;
    private FloatingActionButton prevButton;
    FloatingActionButton playButton;
    FloatingActionButton stopButton;
    private FloatingActionButton nextButton;
    FloatingActionButton fabButton;
    private View rootView;
    private ProgressWheel progressWheel;
    private TextView mediaNameView;
    private TextView mediaArtistView;
    /**
     * Replaced by a new list on each loadTracks call, so currentPosition indexes into the latest
     * sorted order.
     */
    private List musicList;
    private AudioListAdapter cursorAdapter;
    protected VideoViewHolder currentAudio;
    private InitialComparator trackComparator;
    private PinyinConverter pinyinHelper;
    /**
     * Current music Position
     */
    public int currentPosition = 0;
    FragmentActivity activity;

    /**
     * Puts the message in the "type" extra and broadcasts it through LocalBroadcastManager, so
     * only receivers in this process registered for this action get it.
     */
    private void sendChannelMessage(ServiceMessage msg) {
        Intent actionIntent = new Intent("cn.beancloud.channel.services");
        actionIntent.putExtra("type", msg);
        broadcastManager.sendBroadcast(actionIntent);
    }

    /**
     * Moves currentPosition one step for R.id.next or R.id.prev (any other id keeps it), shows the
     * new track's name and path, marks its row as playing, and plays it if playback was running.
     * Nothing happens while the current track is scrolled off screen.
     */
    private void skipTrack(int trackAction) {
        int firstVisible, lastVisible, adapterMax, skipPosition;
        ViewHolder viewHolder;
        View currentView;
        VideoViewHolder track;
        boolean isPlaying;
        // nothing to do until the list and its adapter exist
        if ((null == listView || null == adapter)) {
            return;
        }
        // Visible positions count from the top of the whole list, while getChildAt below takes an
        // index among the visible children, hence the offsets from firstVisible.
        firstVisible = listView.wrappedList.getFirstVisiblePosition();
        lastVisible = listView.wrappedList.getLastVisiblePosition();
        adapterMax = adapter.getCount();

        if ((currentPosition <= lastVisible) && (currentPosition >= firstVisible)) {

            if (trackAction == R.id.next) {

                // row of the next track among the visible children
                if (currentPosition - firstVisible > 0) {
                    // For example, with firstVisible 3 and currentPosition 5, the next track at 6
                    // is child 3.
                    skipPosition = currentPosition - firstVisible + 1;
                } else {
                    skipPosition = 1;
                }

                // The increment is followed by a clamp. With 10 tracks and currentPosition 9, it
                // becomes 10, is clamped back to 9, and the end-of-list toast shows without
                // playing anything.
                if (currentPosition < adapterMax) {
                    ++currentPosition;
                }

                if (currentPosition == lastVisible) {
                    listView.smoothScrollToPosition(currentPosition);
                }

                if (currentPosition > (adapterMax - 1)) {
                    currentPosition = adapterMax - 1;
                    Toast.makeText(activity, R.string.music_list_end, Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (trackAction == R.id.prev) {

                // row of the previous track among the visible children
                if (currentPosition - firstVisible > 0) {
                    skipPosition = currentPosition - firstVisible - 1;
                } else {
                    // For the first visible row the previous track is off screen; -1 makes
                    // getChildAt return null, so no row is re-marked.
                    skipPosition = -1;
                }

                --currentPosition;

                // Scrolls when the new track reaches the top visible row, except at position 0.
                if (!(currentPosition == 0) && currentPosition == firstVisible) {
                    listView.smoothScrollToPosition(currentPosition);
                }

                if (currentPosition < 0) {
                    currentPosition = 0;
                    Toast.makeText(activity, R.string.music_list_first, Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {
                skipPosition = 0;
            }

            // The stop button is only visible while playing, so its visibility stands in for the
            // playback state.
            isPlaying = (stopButton.getVisibility() == View.VISIBLE) ? true : false;
            track = (VideoViewHolder) musicList.get(currentPosition);
            // update current audio info
            currentAudio = track;
            mediaNameView.setText(track.name);
            // The subtitle shows the track's path field, which loadTracks fills from cursor column
            // 8.
            mediaArtistView.setText(track.path);

            viewHolder = new ViewHolder();
            // The row views are looked up by id and stored as the view's tag, so MusicHandler can
            // reuse them through getTag.
            currentView = listView.wrappedList.getChildAt(skipPosition);
            if (currentView != null) {
                viewHolder.nameView = (TextView) currentView
                        .findViewById(R.id.audio_name);
                viewHolder.artistView = (TextView) currentView
                        .findViewById(R.id.audio_artist);
                viewHolder.albumView = (TextView) currentView
                        .findViewById(R.id.audio_album);
                viewHolder.playingView = (ImageView) currentView
                        .findViewById(R.id.is_music_playing);
                currentView.setTag(viewHolder);
                viewHolder.playingView.setVisibility(View.VISIBLE);
                // updatePlaying receives the new row and the previously marked one; only then does
                // currentHolder move to the new row.
                adapter.updatePlaying(currentPosition, viewHolder,
                        currentHolder, false);
                currentHolder = viewHolder;
            }

            if (isPlaying) {
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                // Runs only when playback was running, so a stopped player stays stopped on the
                // new track.
                playCurrent(false);
            }
        }
    }

    /**
     * Sends a play request for currentAudio after checking that the file still exists; a missing
     * file is only logged. With skipCheck false, the first argument joins "/ts", the file's
     * last-modified time and its path, so a file whose modification time changes yields a
     * different value.
     */
    private void playCurrent(boolean skipCheck) {
        VideoViewHolder v = getCurrentAudio();
        if (v != null) {
            File musicFile = new File(v.dataPath);
            if (!musicFile.exists()) {
                Log.d(TAG, "musicFile is noe exists!");
                return;
            }
            sendChannelMessage(new ServiceMessage(-1325400059,
                    WebMessages.sendMusicMessage(skipCheck ? "" : "/ts"
                            + musicFile.lastModified() + v.dataPath, v.name,
                            v.path)));
        }
    }

    /**
     * Returns null until showControls or skipTrack has chosen a track.
     */
    private VideoViewHolder getCurrentAudio() {
        if (currentAudio != null) {
            return currentAudio;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached rootView is detached from its old
        // container before being returned again; removeAllViewsInLayout clears every child of that
        // container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeAllViewsInLayout();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        musicLoader = new MediaLibrary();
        // Views are inflated here rather than in the view callback so that onCreateView only has to hand
        // back the cached root view.
        rootView = activity.getLayoutInflater()
                .inflate(R.layout.fragment_music, (ViewGroup) getActivity().findViewById(R.id.vPager), false);
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(activity);
        trackComparator = new InitialComparator(this);
        pinyinHelper = new PinyinConverter();

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.music_progress);
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.scroll);
        revealView = activity.findViewById(R.id.reveal_view);
        // This and most controls below are looked up in the activity rather than rootView, so the
        // activity's layout must already contain them when onCreate runs.
        musicOpPage = (LinearLayout) activity.findViewById(R.id.music_op_page);
        LinearLayout control = (LinearLayout) activity
                .findViewById(R.id.audio_play_back);
        control.setOnClickListener(this);
        mediaNameView = (TextView) activity.findViewById(R.id.media_name);
        mediaArtistView = (TextView) activity.findViewById(R.id.media_artist_name);
        fabButton = (FloatingActionButton) rootView.findViewById(R.id.music_fabButton);
        fabButton.setOnClickListener(this);
        prevButton = (FloatingActionButton) activity.findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        playButton = (FloatingActionButton) activity.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        stopButton = (FloatingActionButton) activity.findViewById(R.id.stop);
        stopButton.setOnClickListener(this);
        nextButton = (FloatingActionButton) activity.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        musicPlayImg = (ImageView) activity.findViewById(R.id.music_play_img);
        rotationAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.meida_rotation);
        emptyView = (TextView) rootView.findViewById(R.id.media_null);

        ListView playlist = (ListView) rootView.findViewById(R.id._music_list);
        // The cursor adapter is built once per instance. onDestroy() drops its cursor on destroy.
        if (cursorAdapter == null) {
            Cursor cursor = MediaLibrary.queryMediaCursor(activity, 0);
            cursorAdapter = new AudioListAdapter(activity, handler, cursor);
            playlist.setAdapter(cursorAdapter);
        }
        // Builds the sorted list with a second query, separate from the cursor adapter above.
        loadTracks();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(activity, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_fabButton:
                // The reveal centre is the button's horizontal middle and its top edge plus half
                // the height from ViewUtils.getBarHeight; only the circular reveal on API 21 and
                // later uses it.
                if (Build.VERSION.SDK_INT >= 21) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    revealX = location[0] + v.getWidth() / 2;
                    revealY = location[1] + ViewUtils.getBarHeight(activity) / 2;
                }
                showControls();
                break;
            case R.id.audio_play_back:
                hideControls();
                break;
            case R.id.prev:
                paused = false;
                skipTrack(R.id.prev);
                TCAgent.onEvent(activity, "MusicPrevious");
                break;
            case R.id.play:
                TCAgent.onEvent(activity, "MusciReview");
                // After a stop, paused is true and playCurrent(true) is sent; otherwise
                // playCurrent(false) is sent.
                if (paused) {
                    playCurrent(true);
                } else {
                    playCurrent(false);
                }
                paused = false;
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                if (null != rotationAnimation) {
                    musicPlayImg.startAnimation(rotationAnimation);
                }
                break;
            case R.id.stop:
                TCAgent.onEvent(activity, "MusicStop");
                // Reads dataPath from getCurrentAudio, so a track must have been chosen before
                // this button is used.
                sendChannelMessage(new ServiceMessage(
                        -1325400059, WebMessages
                        .sendFileEffectMessage("music",
                                getCurrentAudio().dataPath)));
                playButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                musicPlayImg.clearAnimation();
                // paused makes the next play use playCurrent(true) and makes hideControls hide the
                // fab and update the marked row.
                paused = true;
                break;
            case R.id.next:
                TCAgent.onEvent(activity, "MusicNext");
                paused = false;
                skipTrack(R.id.next);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activity, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "musicFile onDestroy!");
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
        }
        currentPosition = 0;
    }

    /**
     * Queries the media cursor, builds one VideoViewHolder per row, sorts them and installs a new
     * StickyAudioAdapter. With no rows it posts message 20000001 with 0, so MusicHandler shows the
     * empty view.
     */
    public void loadTracks() {
        musicList = new ArrayList();
        VideoViewHolder viewHolder;
        String temp;
        Cursor musicCursor = MediaLibrary.queryMediaCursor(activity, 0);
        if (musicCursor != null && musicCursor.getCount() > 0) {
            for (int i = 0; i < musicCursor.getCount(); i++) {
                musicCursor.moveToPosition(i);
                viewHolder = new VideoViewHolder();
                // Column 6 is trimmed and then used both as the shown name and as the source of
                // the index letter.
                temp = musicCursor.getString(6).trim();
                String firstName = "#";
                // The index letter is taken from toPinyin's result; TextUtils.isEmpty treats null
                // and empty alike, and both keep "#".
                String chineseName = pinyinHelper.toPinyin(temp);
                if (!TextUtils.isEmpty(chineseName)) {
                    String initial = chineseName.substring(0, 1).toUpperCase();
                    firstName = initial;
                    String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
                    // If the uppercased first character is not a digit, capital letter or "#", the
                    // rest is scanned without uppercasing. For example, "(b2" gives "2", because
                    // "b" is lowercase.
                    if (!chars.contains(firstName)) {
                        for (int j = 0; j < chineseName.length(); j++) {
                            firstName = chineseName.substring(j, j + 1);
                            if (chars.contains(firstName)) {
                                break;
                            }
                        }
                        // no usable character found: keep the uppercased first one
                        if (!chars.contains(firstName)) {
                            // When nothing matches, the letter falls back to the first character,
                            // such as "(", whose indexOf below is -1.
                            firstName = initial;
                        }
                    }
                }
                viewHolder.artist = firstName;
                // Position is the letter's index in the string: digits give 0-9, "A" 10 through
                // "Z" 35, and "#" 36.
                viewHolder.position = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(firstName);
                viewHolder.dataPath = musicCursor.getString(1);
                viewHolder.name = temp;
                viewHolder.size = musicCursor.getLong(3);
                viewHolder.id = musicCursor.getLong(0);
                viewHolder.title = musicCursor.getString(7);
                viewHolder.path = musicCursor.getString(8);
                // Column 9 is the duration, already in milliseconds.
                viewHolder.duration = musicCursor.getLong(9);
                musicList.add(viewHolder);
            }
            Collator c = Collator.getInstance();
            CollatorTitleComparator titleComparator = new CollatorTitleComparator(this, c);
            // Collections.sort is stable, so the letter sort below keeps names in collated order
            // within each letter group.
            Collections.sort(musicList, titleComparator);
            Collections.sort(musicList, this.trackComparator);
        } else {
            // 目录下无音频文件
            Message emptyMsg = handler.obtainMessage();
            emptyMsg.what = 20000001;
            emptyMsg.obj = 0;
            handler.sendMessage(emptyMsg);
        }
        if (musicCursor != null) {
            // Closing is safe for the list because the entries hold copied strings and numbers,
            // not cursor references.
            musicCursor.close();
        }
        // A new adapter is created on each call so the list shows the freshly sorted musicList.
        adapter = new StickyAudioAdapter(activity, handler,
                musicList);
        listView.setAdapter(adapter);
        // The progress wheel is hidden once loading finishes, whether or not tracks were found.
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * 显示按钮
     */
    public void showControls() {
        // Shows the track at currentPosition in the panel, requests playback unless paused or the
        // entry is already currentAudio, and animates the panel in.
        VideoViewHolder currentMusic = (VideoViewHolder) musicList
                .get(currentPosition);
        mediaNameView.setText(currentMusic.name);
        mediaArtistView.setText(currentMusic.path);
        // Entries are compared by reference, and loadTracks creates new objects, so after a reload
        // the same file counts as a different track.
        if (!paused && currentAudio != currentMusic && (null != currentMusic)) {
            File musicFile = new File(currentMusic.dataPath);
            if (!musicFile.exists()) {
                Log.d(TAG, "musicFile is noe exists!");
            } else {
                sendChannelMessage(new ServiceMessage(
                        -1325400059, WebMessages
                        .sendMusicMessage("/ts" + musicFile.lastModified()
                                + currentMusic.dataPath, currentMusic.name,
                                currentMusic.path)));
            }
        }
        // Set after the comparison above, so a second call for the same entry does not resend the
        // play request.
        currentAudio = currentMusic;
        if (Build.VERSION.SDK_INT >= 21) {
            revealView.setVisibility(View.VISIBLE);
            // The reveal grows from radius 0 to revealView's height around (revealX, revealY) over
            // 300 ms; RevealAnimatorListener then shows the panel.
            Animator animator = ViewAnimationUtils.createCircularReveal(revealView, revealX,
                    revealY, 0.0F, revealView.getHeight());
            animator.setDuration(300);
            animator.addListener(revealListener);
            animator.start();
        } else {
            // Older platforms slide the panel up and fade out the player controls, which
            // HideAnimationListener sets to GONE at the end.
            musicOpPage.setVisibility(View.VISIBLE);
            musicOpPage.clearAnimation();
            musicOpPage.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.grow_from_bottom));
            PlayerActivity.playerControls.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(300);
            alpha.setAnimationListener(new HideAnimationListener(this));
            PlayerActivity.playerControls.startAnimation(alpha);
            // The disc image spins only while the stop button is showing, that is, while playing.
            if (stopButton.getVisibility() == View.VISIBLE) {
                if (null != rotationAnimation) {
                    musicPlayImg.startAnimation(rotationAnimation);
                }
            } else {
                musicPlayImg.clearAnimation();
            }
        }
    }

    /**
     * Hide播放按钮
     */
    public void hideControls() {
        // Does nothing unless the panel is showing.
        if (musicOpPage.getVisibility() == View.VISIBLE) {
            if (paused) {
                fabButton.setVisibility(View.GONE);
                // After a stop, the fab is hidden and currentHolder is passed to updatePlaying
                // with no previous row and the final flag true.
                adapter.updatePlaying(currentPosition, currentHolder, null, true);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                int cx = revealX;
                int cy = revealY;
                // The coordinates are copied before the reset, so hideReveal still shrinks toward
                // the point the panel opened from, while later reveals start from fresh values.
                revealX = 0;
                revealY = 0;
                ViewUtils.hideReveal(revealView, cx, cy);
            } else {
                PlayerActivity.playerControls.clearAnimation();
                musicOpPage.clearAnimation();
                musicOpPage.startAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.grow_to_bottom));
            }
            PlayerActivity.playerControls.setVisibility(View.VISIBLE);
            PlayerActivity.playerControls.setVisibility(View.VISIBLE);
            // On both paths the player controls become visible and the panel is set GONE right
            // after its exit animation starts.
            musicOpPage.setVisibility(View.GONE);
        }
    }
}
