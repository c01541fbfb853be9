package cc.obnolia.activity;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.view.OnDialogResultListener;

final class ConnectDialogListener implements OnDialogResultListener{
final ConnectActivity activity;
	
	ConnectDialogListener(ConnectActivity connectActivity){
	    activity = connectActivity;
	}

	@Override
	public void onDialogResult(int dialogId) {
		boolean agree = dialogId == R.id.dlg_ok;
		BeanCloudApplication.confirmed = agree;
		activity.messageService.sendMessage(new ServiceMessage(-1325400045, Boolean.valueOf(agree)));

	}
}
