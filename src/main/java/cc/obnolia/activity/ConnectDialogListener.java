/*
 * Turns a dialog button press into a yes/no answer: only the button whose id is dlg_ok counts as
 * agreement, which is stored in BeanCloudApplication.confirmed and also sent as a ServiceMessage
 * through the activity's messageService.
 */
package cc.obnolia.activity;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.view.DialogClickListener;

final class ConnectDialogListener implements DialogClickListener {
final ConnectActivity activity;
	
	ConnectDialogListener(ConnectActivity connectActivity){
	    activity = connectActivity;
	}

	@Override
	public void onButtonClick(int dialogId) {
		boolean agree = dialogId == R.id.dlg_ok;
		BeanCloudApplication.confirmed = agree;
		activity.messageService.sendMessage(new ServiceMessage(-1325400045, Boolean.valueOf(agree)));

	}
}
