/*
 * Reacts to the delete confirmation dialog. Only the OK button does anything: it logs an analytics
 * event, removes the current image, and then reloads the pager. Any other button does nothing.
 */
package cc.obnolia.bitmapfun;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.view.DialogClickListener;

import com.tendcloud.tenddata.TCAgent;

final class DeleteConfirmListener implements DialogClickListener {
	
	final ImageDetailActivity activity;
	
	DeleteConfirmListener(ImageDetailActivity source) {
	  this.activity = source;	
	}
	
	@Override
	public void onButtonClick(int buttonId) {
		if (buttonId != R.id.dlg_ok) {
			// cancel operation
		} else {
			// do delete action and refresh page			
			TCAgent.onEvent(activity, "sureDeleteImg");
			// The delete runs before the reload, which in turn schedules the pager rebuild.
			ImageDetailActivity.deleteCurrentImage(activity);
			BeanCloudApplication.loginChecked = true;
			ImageDetailActivity.reloadPagerAfterDelete(activity);
		}
	}
}
