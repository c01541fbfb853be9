/*
 * Wraps a local broadcast channel on the action "cn.beancloud.channel.services". The constructor
 * registers this receiver at once, send and sendMessage put a ServiceMessage into the "type"
 * extra, and onReceive passes each non-null message to the listener. Because it listens on the
 * same action it sends on, its own messages also reach its listener.
 */
package cc.obnolia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class ChannelBroadcastReceiver extends BroadcastReceiver {
    MessageListener listener;
    LocalBroadcastManager broadcastManager;

    public ChannelBroadcastReceiver(Context context, MessageListener mListener) {
        listener = mListener;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        //设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.beancloud.channel.services");
        //动态注册到本地广播
        broadcastManager.registerReceiver(this, intentFilter);
    }

    /**
     * Undoes the registration made in the constructor; call it before dropping the object, since
     * nothing else here unregisters.
     */
    public final void unregister() {
        broadcastManager.unregisterReceiver(this);
    }

    public final void send(ServiceMessage msg) {
        sendMessage(msg);
    }

    public final void sendMessage(ServiceMessage msg) {
        Intent intent = new Intent("cn.beancloud.channel.services");
        intent.putExtra("type", msg);
        broadcastManager.sendBroadcast(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.beancloud.channel.services".equals(intent.getAction())) {
            // Broadcasts without the extra, or from other senders, give null and are ignored.
            ServiceMessage msg = (ServiceMessage) intent.getSerializableExtra("type");
            if (msg != null) {
                listener.onMessage(msg);
            }
        }
    }
}
