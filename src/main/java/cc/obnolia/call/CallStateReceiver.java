package cc.obnolia.call;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.obnolia.service.ServiceMessage;

public class CallStateReceiver extends BroadcastReceiver {
final String tag = CallStateReceiver.class.getSimpleName();
	
	ContentResolver contentResolver;
	
	LocalBroadcastManager localBroadcastManager;
	
	boolean registered = false;
	long lastTime = 0L;
	
	/**
	 * The message travels as the "type" extra of a local broadcast on the channel services action.
	 */
	public final void sendMessage(ServiceMessage msg) {
        Intent intent = new Intent("cn.beancloud.channel.services");
		intent.putExtra("type", msg);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	PhoneStateListener phoneStateListener = new CallStateListener(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 如果是去电（拨出）
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} 
		else {
			// Every broadcast except an outgoing call lands here; sendMessage relies on
			// localBroadcastManager, which is assigned only in this branch.
			contentResolver = context.getContentResolver();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			localBroadcastManager = LocalBroadcastManager.getInstance(context);
			// Each such broadcast repeats this registration with the same listener instance.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
