package cc.obnolia.messages.smsReceiveListener;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;

public class SmsService extends Service implements MessageListener {

	private SmsObserver smsObserver;
	ChannelBroadcastReceiver channelReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		// Null means clients cannot bind; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		ContentResolver resolver = getContentResolver();
		channelReceiver = new ChannelBroadcastReceiver(this, this);
		SmsContentHandler handler = new SmsContentHandler(channelReceiver);
		smsObserver = new SmsObserver(resolver, handler);
		resolver.registerContentObserver(Uri.parse("content://sms"), true,
				smsObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsObserver);
		// The observer is unregistered first because killProcess ends the whole app process, not
		// just this service.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final void onMessage(ServiceMessage msg) {
	}
}
