package cc.obnolia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.obnolia.R;

/**
 * Rebuilds the single ongoing notification from "notifi_status" and keeps the service in the
 * foreground; "class_in" picks the activity to open, defaulting to MainActivity.
 */
public class NetworkService$NotificationReceiver extends BroadcastReceiver {
    final NetworkService service;

    public NetworkService$NotificationReceiver(NetworkService host) {
        service = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int state = bundle.getInt("notifi_status");
            Class clazz = (Class) bundle.getSerializable("class_in");
            int imageResId = R.drawable.notification_icon;
            // Defaults describe the connected state; status 1 changes only the ticker, 2 and 3
            // change only icon and title.
            String tickerText = service.getText(R.string.status_display_bottom) + "" + service.getString(R.string.status_display_bottom_connect);
            String contentTitle = service.getText(R.string.app_name).toString();
            switch (state) {
                case 1:	//Disconnect
                    imageResId = R.drawable.notification_icon;
                    tickerText = service.getText(R.string.status_display_bottom) + "" + service.getString(R.string.status_display_bottom_disconnect);
                    break;
                case 2:	//zhilian
                    imageResId = R.drawable.notification_zhilian;
                    contentTitle = service.getText(R.string.status_display_top_zhilian).toString();
                    break;
                case 3:	//not zhilian
                    imageResId = R.drawable.notification_nozhilian;
                    contentTitle = service.getText(R.string.status_display_top_not_zhilian).toString();
                    break;
                default:
                    break;
            }
            Intent intent2;
            if (clazz == null) {
                intent2 = new Intent();
                intent2.setAction("android.intent.action.MAIN");
                intent2.addCategory("android.intent.category.LAUNCHER");
                ComponentName cn = new ComponentName(service.getPackageName(), "cc.obnolia.activity.MainActivity");
                intent2.setComponent(cn);
            } else {
                intent2 = new Intent(context, clazz);
                intent2.setAction("android.intent.action.MAIN");
                intent2.addCategory("android.intent.category.LAUNCHER");
            }
            // Request code 0 with no update flag means the PendingIntent is reused between updates,
            // so a changed target class may not take effect.
            PendingIntent personalIntent = PendingIntent.getActivity(service, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
            if (service.notification == null) {
                // Created once, then rebuilt below with the current content; startForeground keeps
                // updating the same notification id.
                service.notification = new Notification(imageResId, tickerText, System.currentTimeMillis());
                service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
            } else {
                service.notification.icon = imageResId;
                service.notification.tickerText = tickerText;
                service.notification.when = System.currentTimeMillis();
            }
            service.notification = new Notification.Builder(service)
                    .setSmallIcon(imageResId)
                    .setTicker(tickerText)
                    .setWhen(service.notification.when)
                    .setContentTitle(contentTitle)
                    .setContentText(tickerText)
                    .setContentIntent(personalIntent)
                    .setOngoing(true)
                    .build();
            // Using the same id cancelled in onDestroy ties the notification's removal to service
            // teardown.
            service.startForeground(R.string.shutdown_notification, service.notification);
        }
    }
}
