/*
 * Exits on a click. It logs an analytics event, marks the activity as exiting and sends the
 * service a phone-disconnected message. It then runs cleanup, moves the task to the back and
 * finishes the activity.
 */
package cc.obnolia.activity;

import android.view.View;

import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;

import com.tendcloud.tenddata.TCAgent;

final class ExitClickListener implements View.OnClickListener {
	final MainFragmentActivity activity;

	ExitClickListener(MainFragmentActivity outer) {
		this.activity = outer;
	}
	@Override
	public final void onClick(final View view) {
		TCAgent.onEvent(activity.context, "exitApp");
		activity.exiting = true;
		activity.serviceClient.send(new ServiceMessage(-1325400057,
				WebMessages.phoneDisconnectedMessage()));
		activity.cleanup();
		activity.moveTaskToBack(true);
		activity.finish();
	}
}
