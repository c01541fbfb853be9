package cc.obnolia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.obnolia.StorageHelper;

import java.util.UUID;

public class DeviceIdUtils {
    static String TAG = DeviceIdUtils.class.getSimpleName();


    /**
     * The stored value wins; a new id is looked up or generated only when none is stored, and then
     * saved so later calls return the same id.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = StorageHelper.getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Can be empty, or refused (API 29+ gives apps no device id), so the random UUID below
            // is the final fallback.
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                deviceId = null;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            // Saving here keeps a random UUID stable across calls instead of regenerating it each
            // time.
            StorageHelper.setImei(context, deviceId);

        }


        return deviceId;
    }


}
