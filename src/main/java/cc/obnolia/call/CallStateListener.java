package cc.obnolia.call;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;

/**
 * Sends each call state change to the PC as a notification tip: the number, the state (ringing,
 * offhook, idle) and, when the call ends, its length in seconds since it rang or was answered.
 */
final class CallStateListener extends PhoneStateListener {
	final CallStateReceiver receiver;
	private String number = "";

	CallStateListener(CallStateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (incomingNumber != null && incomingNumber.length() > 0) {
			number = incomingNumber;
		}
		long now = System.currentTimeMillis();
		String text;
		String seconds = "0";
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				text = "ringing";
				receiver.lastTime = now;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				text = "offhook";
				receiver.lastTime = now;
				break;
			default:
				// the state given on registration, with no call before it, is not an event
				if (receiver.lastTime == 0L) {
					return;
				}
				text = "idle";
				seconds = String.valueOf((now - receiver.lastTime) / 1000);
				receiver.lastTime = 0L;
				break;
		}
		receiver.sendMessage(new ServiceMessage(-1325400059, WebMessages.notificationTipMessage("call", number, text,
				seconds)));
	}
}
