package cn.quavilix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class IAndouEndCallReceiver extends BroadcastReceiver {

    public static String ACTION_END_CALL = "org.ijetty.ENDCALL";

    @Override
    public void onReceive(Context context, Intent intent) {
		Log.d("call","----IJettyEndCallReceiver---------");
		try
		{
		    // "phone" is the name of the telephony system service.
		    TelephonyManager tMgr = (TelephonyManager)context.getSystemService("phone");
			// The method is looked up on the runtime class of the manager, not on TelephonyManager
			// itself, so a subclass returned by the system is handled too.
			Class<?> c = Class.forName(tMgr.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			// getITelephony is not public, so the reflective call needs access to be granted
			// first.
			m.setAccessible(true);
			ITelephony b = (ITelephony)m.invoke(tMgr);
			b.endCall();
			Log.d("call","end call is OK");
		}
		catch (Exception e)
		{
			Log.e("call", "IJettyEndCallReceiver,e=" + e);
		}
    }
}
