package cc.obnolia.messages.smsReceiveListener;

import android.os.Handler;
import android.os.Message;

import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.DateFormatter;

/**
 * Sends each new SMS that the observer hands on ({address, body, date}) to the PC: a notification
 * tip on the bus, which the service posts to the PC.
 */
public class SmsContentHandler extends Handler {
	private final ChannelBroadcastReceiver receiver;

	public SmsContentHandler(ChannelBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message msg) {
		String[] sms = (String[]) msg.obj;
		receiver.sendMessage(new ServiceMessage(-1325400059, WebMessages.notificationTipMessage("sms", sms[0], sms[1],
				DateFormatter.format2(Long.parseLong(sms[2])))));
	}
}
