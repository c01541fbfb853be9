package cc.obnolia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.obnolia.R;

public class DisconnectActivity$NetConnectionReceiver extends BroadcastReceiver {

    /**
     * 记录网络的上次状态
     */
    public int lastNetworkType = -1;
    final DisconnectActivity activity;

    public DisconnectActivity$NetConnectionReceiver(DisconnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context,
            Intent intent) {
        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivitymanager.getActiveNetworkInfo();
        // Resetting to -1 ensures the next usable network counts as a change and reopens the
        // connect screen.
        if (activeNetInfo == null || !connectivitymanager.getBackgroundDataSetting()) {
            // 无可用网络或后台数据被禁用
            this.lastNetworkType = -1;
        } else {
            int netType = activeNetInfo.getType();
            // ConnectActivity is started only when the network type differs from the last one
            // seen, so repeated broadcasts for the same network don't relaunch it.
            if (netType != this.lastNetworkType) {
                // 网络状态有变化时，如果网络恢复了，则再次进入主界面
                if (activeNetInfo.isConnected()) {
                    Intent i = new Intent(this.activity, ConnectActivity.class);
                    // NEW_TASK is set because the start goes through the receiver's stored
                    // activity reference, not through a UI action.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(i);
                    this.activity.overridePendingTransition(R.anim.in_right_left,
                            R.anim.out_right_left);
                }
                this.lastNetworkType = netType;
            }
        }
    }

}
