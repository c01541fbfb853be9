package cc.obnolia.activity;

import android.view.View;
import android.widget.AdapterView;

import cc.obnolia.adapter.VideoViewHolder;
import cc.obnolia.utils.FileOpener;

import java.io.File;

/**
 * Opening a row hands the file to FileOpener.open rather than the in-app player. Rows without
 * a view are ignored.
 */
final class VideoItemClickListener implements AdapterView.OnItemClickListener{
	final VideoFragment fragment;
	VideoItemClickListener(VideoFragment videoFragment){
		fragment = videoFragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 if (fragment.adapter == null || view == null) {
	         return;
	     }
	     VideoViewHolder holder = (VideoViewHolder) view.getTag();
	     FileOpener.open(fragment.activity, new File(holder.path));
	}
}
