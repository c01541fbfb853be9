/*
 * Applies list status messages posted by VideoFragment.postStatus on the Handler's thread. Status
 * 0 swaps the list for the empty-list text, and any other value shows the list. Either way it
 * clears the selection, hides the fab and closes the control panel.
 */
package cc.obnolia.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.obnolia.R;

final class VideoHandler extends Handler{
	final VideoFragment fragment;
	
	VideoHandler(VideoFragment videoFragment){
		fragment = videoFragment;
	}
	
	@Override
	public void handleMessage(Message msg){
		switch(msg.what){
		case 20000003:
			// obj must be an Integer, as postStatus(0) autoboxes; any other type throws
			// ClassCastException.
			int status = (Integer)msg.obj;
			if(status == 0){
				fragment.listView.setVisibility(View.GONE);
				fragment.emptyText.setText(R.string.video_null);
				fragment.emptyText.setVisibility(View.VISIBLE);
			}else{
				fragment.emptyText.setVisibility(View.GONE);
				fragment.listView.setVisibility(View.VISIBLE);
			}
			fragment.currentMedia = null;
			fragment.fabButton.setVisibility(View.GONE);
			fragment.hideControls();
			break;
		}
	}
}
