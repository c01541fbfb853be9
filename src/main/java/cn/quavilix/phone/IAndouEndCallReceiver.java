package cn.quavilix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Log;

public class IAndouEndCallReceiver extends BroadcastReceiver {

    public static String ACTION_END_CALL = "org.ijetty.ENDCALL";

    @Override
    public void onReceive(Context context, Intent intent) {
		Log.d("call","----IJettyEndCallReceiver---------");
		try
		{
			// The hidden ITelephony.endCall is gone; the telecom service ends the call now.
			TelecomManager tMgr = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			tMgr.endCall();
			Log.d("call","end call is OK");
		}
		catch (Exception e)
		{
			Log.e("call", "IJettyEndCallReceiver,e=" + e);
		}
    }
}
