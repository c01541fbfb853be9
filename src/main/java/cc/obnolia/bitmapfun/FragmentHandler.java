/*
 * Handler owned by each image page; it posts slide-out completion work onto the thread that
 * created the page.
 */
package cc.obnolia.bitmapfun;

import android.os.Handler;
import android.os.Message;

 final class FragmentHandler extends Handler {
		final ImageDetailFragment fragment;
		FragmentHandler(ImageDetailFragment source) {
			 super();
			this.fragment = source;
		}
		
		public final void handleMessage(Message msg){
			
			
		}	
	}
