/*
 * Lists the device's videos and controls their playback by broadcasting ServiceMessage commands on
 * the local action cn.beancloud.channel.services. onCreate queries MediaLibrary, builds a
 * VideoListAdapter over the cursor, and connects this fragment to the list and to the
 * activity-level control panel (opPage with play, stop, prev and next). The selected row is held
 * in currentMedia and its adapter index in currentPosition; navigate moves both and asks the
 * adapter to redraw the highlight. Playback state is kept by the stopped flag together with which
 * of the play and stop buttons is showing, and onClick, navigate and hideControls all read it.
 * List status goes through VideoHandler, which also clears the selection.
 */
package cc.obnolia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.adapter.MediaLibrary;
import cc.obnolia.adapter.ThumbnailLoader;
import cc.obnolia.adapter.VideoListAdapter;
import cc.obnolia.adapter.VideoViewHolder;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.materialdesign.views.FloatingActionButton;
import cc.obnolia.materialdesign.views.ProgressWheel;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.MediaUtils;
import cc.obnolia.view.ObservableListView;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public final class VideoFragment extends Fragment implements View.OnClickListener{
	LocalBroadcastManager broadcastManager;
	ObservableListView listView;
	VideoListAdapter adapter;
	private ProgressWheel progressWheel;
	/**
	 * Static, so a single panel reference is shared by every instance and is overwritten by each
	 * onCreate; it is looked up in the activity layout, not in rootView.
	 */
	public static LinearLayout opPage;
	private ImageView playImage;
	private ThumbnailLoader imageCacheManager;
	Animation rotationAnimation;
	MediaLibrary mediaQuery;
	FragmentActivity activity;
	private final String logTag = "VideoFragment";
	private FloatingActionButton stopButton;
	private FloatingActionButton playButton;
	/**
	 * Holder of the highlighted row; it stays null until navigate selects one, and VideoHandler
	 * resets it to null on each status message.
	 */
	protected VideoViewHolder currentMedia;
	private TextView mediaNameText;
	TextView emptyText;
	FloatingActionButton fabButton;
	/**
	 * Adapter index of the selected row; navigate keeps it within 0..count-1, and onDestroy resets
	 * it to 0.
	 */
	public int currentPosition = 0;
	/**
	 * Set by the stop button and cleared by play, prev and next; while true, play sends the URL
	 * with an empty path and the fab sends no file command.
	 */
	public boolean stopped = false;
	private View rootView;

	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mediaQuery = new MediaLibrary();
		// The page view is inflated once here and reused by onCreateView(), so list state and adapter survive
		// view re-creation.
		rootView = activity.getLayoutInflater().inflate(R.layout.fragment_video,(ViewGroup)getActivity().findViewById(R.id.vPager),false);
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		progressWheel = (ProgressWheel)rootView.findViewById(R.id.video_progress);
		fabButton = (FloatingActionButton)rootView.findViewById(R.id.video_fabButton);
		fabButton.setOnClickListener(VideoFragment.this);
		imageCacheManager = new ThumbnailLoader(activity);
		// These views belong to the activity layout, not the fragment's, so they must already
		// exist when onCreate runs.
		opPage = (LinearLayout)activity.findViewById(R.id.video_op_page);
		activity.findViewById(R.id.video_play_back).setOnClickListener(VideoFragment.this);
		mediaNameText = (TextView)activity.findViewById(R.id.video_media_name);
		activity.findViewById(R.id.video_prev).setOnClickListener(VideoFragment.this);
		playButton = (FloatingActionButton)activity.findViewById(R.id.video_play);
		playButton.setOnClickListener(VideoFragment.this);
		stopButton = (FloatingActionButton)activity.findViewById(R.id.video_stop);
		stopButton.setOnClickListener(VideoFragment.this);
		activity.findViewById(R.id.video_next).setOnClickListener(VideoFragment.this);
		playImage = (ImageView)activity.findViewById(R.id.video_play_img);
		rotationAnimation = AnimationUtils.loadAnimation(activity, R.anim.meida_rotation);
		listView = (ObservableListView)rootView.findViewById(R.id.scroll);
		listView.setOnItemClickListener(new VideoItemClickListener(VideoFragment.this));
		emptyText = (TextView)rootView.findViewById(R.id.media_null);
		imageCacheManager.clearCache();
		// Thumbnails are sized 50dp square, converted to pixels by StorageHelper.dpToPx, after the
		// cache is emptied.
		imageCacheManager.setThumbSize(StorageHelper.dpToPx(activity, 50.0F), StorageHelper.dpToPx(activity, 50.0F));
		// A fresh instance has no adapter, so the query runs; an existing adapter is only
		// refreshed.
		if(adapter == null){
			Cursor cursor = MediaLibrary.queryMediaCursor(activity, 1);
			// The query above runs synchronously, so the progress wheel is hidden as soon as it
			// returns.
			progressWheel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A null cursor or an empty one posts status 0, which VideoHandler turns into the
			// empty-list text; an empty cursor still gets an adapter and scroll listener.
			if(cursor == null){
				postStatus(0);
			}else{
				if(cursor.getCount() == 0){
					postStatus(0);
				}
				adapter = new VideoListAdapter(activity, handler, cursor, imageCacheManager);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
			}
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// The same rootView is returned on every call; children of a previous parent are removed
		// so it can be attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		TCAgent.onPageStart(activity, logTag);
		imageCacheManager.resumeLoading();
	}
	
	@Override
	public final void onClick(View v){
		switch(v.getId()){
		case R.id.video_fabButton: 
			// currentMedia must be non-null here, since its title is read before any null check.
			VideoViewHolder media = (VideoViewHolder) getCurrentMedia();
			mediaNameText.setText(media.title);
			if(stopped == false){
				if(currentMedia != media && media != null){
					File file = new File(media.path);
					if (!file.exists()) {
						Log.d(logTag, "musicFile is noe exists!");
					}else{
						String uri = MediaUtils.getMediaUrl(activity, Uri.fromFile(file));
						sendCommand(new ServiceMessage(-1325400059, WebMessages.fileUrlMessage(media.path,uri)));
					}
				}
			}
			// The panel grows in from the bottom while the shared player controls fade out over
			// 300 ms; VideoAnimationListener then sets them GONE.
			opPage.setVisibility(View.VISIBLE);
			opPage.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.grow_from_bottom);
			opPage.startAnimation(animation);
			PlayerActivity.playerControls.clearAnimation();
			AlphaAnimation animation1 = new AlphaAnimation(1.0F, 0.0F);
			animation1.setDuration(300);
			animation1.setAnimationListener(new VideoAnimationListener(VideoFragment.this));
			PlayerActivity.playerControls.startAnimation(animation1);
			// A visible stop button means playback is running, so the artwork spins; otherwise any
			// running spin is cleared.
			if(stopButton.getVisibility() == View.VISIBLE){
				if(rotationAnimation != null){
					playImage.startAnimation(rotationAnimation);
				}
			}else{
				playImage.clearAnimation();
			}
			break;
		case R.id.video_prev:
			// Prev and next clear stopped before moving; whether the new row plays depends only on
			// the stop button being visible.
			stopped = false;
			navigate(R.id.video_prev);
			TCAgent.onEvent(activity, "VideoPrevious");
			break;
			
		case R.id.video_next:
			stopped = false;
			navigate(R.id.video_next);
			TCAgent.onEvent(activity, "VideoNext");
			break;
			
		case R.id.video_play_back:
			hideControls();
			break;
			
		case R.id.video_play:
			// After a stop, playMedia(true) sends the URL with an empty path; otherwise the file's
			// path is sent with it.
			if(stopped == true){
				playMedia(true);
			}else{
				playMedia(false);
			}
			stopped = false;
			playButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			if(rotationAnimation != null){
				playImage.startAnimation(rotationAnimation);
			}
			TCAgent.onEvent(activity, "VideoReview");
			break;
			
		case R.id.video_stop:
			// Sends a "video" effect message for the current path; getCurrentMedia must be
			// non-null here or reading path throws.
			sendCommand(new ServiceMessage(-1325400059, WebMessages.sendFileEffectMessage("video", getCurrentMedia().path)));
			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			stopped = true;
			playImage.clearAnimation();
			TCAgent.onEvent(activity, "VideoStop");
			break;
		}
	}
	
	@Override
	public final void onPause(){
		super.onPause();
		TCAgent.onPageEnd(activity, logTag);
	}
	
	@Override
	public final void onDestroy(){
		super.onDestroy();
		imageCacheManager.shutdown();
		// Gives the adapter a null cursor so it drops the one obtained in onCreate.
		if(adapter != null){
			adapter.changeCursor(null);
		}
		// A later onCreate on this instance then starts again from row 0.
		currentPosition = 0;
	}
	
	/**
	 * Commands go through LocalBroadcastManager, so only receivers registered in this process for
	 * the action get them; the ServiceMessage travels as the "type" extra.
	 */
	private void sendCommand(ServiceMessage command){
		Intent intent = new Intent("cn.beancloud.channel.services");
		intent.putExtra("type", command);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Created during construction, before onCreate, so postStatus can already use it there; it
	 * binds to the creating thread's Looper.
	 */
	Handler handler = new VideoHandler(this);
	
	// status 0 means the video list is empty
	private void postStatus(Object status){
		// The status is queued rather than applied directly, so VideoHandler changes the views
		// only after the current work, such as onCreate, returns.
		Message message = handler.obtainMessage();
		message.what = 20000003;
		message.obj = status;
		handler.sendMessage(message);
	}
	
	/**
	 * num is the view id of the button that was pressed. position is an index among the list's
	 * child views (0 is the first visible row), while currentPosition is an adapter index. The
	 * move is refused with a toast when the current selection is scrolled out of view.
	 */
	private void navigate(int num){
		 if(listView == null || adapter == null){
			 return;
		 }
		 int visiblePosition = listView.getFirstVisiblePosition(); 
		 int visibleLast = listView.getLastVisiblePosition();
		 int count = adapter.getCount();
		 int position = 0;
		 int previousPosition = currentPosition;
		 if(currentPosition > visibleLast || currentPosition < visiblePosition){
			 Toast.makeText(activity, R.string.media_not_visible, Toast.LENGTH_SHORT).show();
			 return;
		 }
		 // Example: first visible 3 and currentPosition 5 give offset 2, so the next row is child
		 // 3; at offset 0 the next row is child 1.
		 if(num == R.id.video_next){
			 position = currentPosition - visiblePosition;
			 if(position > 0){
	            position = position + 1;
			 }else{
				 position = 1;
			 }
			 // With count 10 and currentPosition 9, the index goes to 10 and is clamped back to 9
			 // with the end-of-list toast.
			 if(currentPosition < count){
				 currentPosition += 1;
			 }
			 if(currentPosition == visibleLast){
				 listView.smoothScrollToPosition(currentPosition);
			 }
			 if(currentPosition > count - 1){
				 currentPosition = count - 1;
				 Toast.makeText(activity, R.string.video_list_end, Toast.LENGTH_SHORT).show();
				 return;
			 }
		 }else if(num == R.id.video_prev){
			 // Example: offset 2 gives child 1; at offset 0 the target row is above the first
			 // visible child, so position becomes -1 and the null-child check below ends the move.
			 position = currentPosition - visiblePosition;
			 if(position > 0){
	             position -= 1;
			 }else{
				 position = -1;
			 }
			 // Unlike next, this decrements with no check first, so 0 becomes -1 and is clamped
			 // back to 0 with the first-of-list toast.
			 currentPosition -= 1;
			 if(currentPosition != 0 && currentPosition == visiblePosition){
				 listView.smoothScrollToPosition(currentPosition);
			 }
			 if(currentPosition < 0){
			     currentPosition = 0;
			     Toast.makeText(activity, R.string.video_list_first, Toast.LENGTH_SHORT).show();
			     return;
			 }
		 }
		 // Read before the selection changes: the new row is played only if playback was running,
		 // shown by the stop button.
		 boolean play = stopButton.getVisibility() == View.VISIBLE ? true : false;
		 // getChildAt is null if the target row is not laid out, e.g. just scrolled off; the move
		 // is then dropped and currentPosition is restored.
		 View view = listView.getChildAt(position);
		 if(view == null){
			 currentPosition = previousPosition;
			 return;
		 }
		 // The cast requires each row's view tag to be a VideoViewHolder.
		 VideoViewHolder holder = (VideoViewHolder) view.getTag();
		 // updateSelection receives the previous currentMedia, so this call must come before
		 // currentMedia is replaced.
		 adapter.updateSelection(currentPosition,holder,currentMedia,false);
		 currentMedia = holder;
		 mediaNameText.setText(holder.title);
		 if(play == true){
			 playButton.setVisibility(View.GONE);
		     stopButton.setVisibility(View.VISIBLE);
		     playMedia(false);
		 }
	}
	
	/**
	 * isPause true sends the media URL with an empty path, false sends it with the file's path; a
	 * missing selection or a missing file is only logged and nothing is sent.
	 */
	private void playMedia(boolean isPause){
		HistoryItem videoBase = getCurrentMedia();
        if(videoBase == null){
        	Log.d(logTag,"video base is null!");
        }
        else{
        	File videoFile = new File(videoBase.path);
        	if(!videoFile.exists()){
        		Log.d(logTag,"videoFile is noe exists!");
        	}
        	else{
        	    String uri = MediaUtils.getMediaUrl(activity, Uri.fromFile(videoFile));
        	    if(isPause){
        	        sendCommand(new ServiceMessage(-1325400059,WebMessages.fileUrlMessage("",uri)));
        	    }
        	    else{
        	    	sendCommand(new ServiceMessage(-1325400059,WebMessages.fileUrlMessage(videoBase.path,uri)));
        	    }
        	}
        }
	}
	
	private HistoryItem getCurrentMedia(){
		if(currentMedia != null){
			return currentMedia;
		}
		return null;
	}
	
	/**
	 * Acts only while the panel is open: it shows the player controls again and plays the shrink
	 * animation. After a stop it also hides the fab and calls updateSelection with currentMedia, a
	 * null previous holder and true.
	 */
	public final void hideControls(){
		if(opPage.getVisibility() == View.VISIBLE){
			if(stopped){
				fabButton.setVisibility(View.GONE);
				adapter.updateSelection(currentPosition, currentMedia, null, true);
			}
			PlayerActivity.playerControls.setVisibility(View.VISIBLE);
			opPage.setVisibility(View.GONE);
			opPage.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.grow_to_bottom);
			opPage.startAnimation(animation);
		}
	}
}
