/*
 * Installs one APK on a worker thread and reports its stages to the caller's Handler, and each
 * message carries the HistoryItem. It posts 20004 first. It then has RootUtils copy the APK and
 * build a "pm install -r" command, runs that command through su, and deletes the copy by stripping
 * the prefix from the command. It posts 20002 on success, or 20001 when no copy was made or the
 * root install failed; a failed root install also opens the system installer.
 */
package cc.obnolia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cc.obnolia.apps.AppUtils;
import cc.obnolia.history.HistoryItem;

final class InstallTask implements Runnable {

    private HistoryItem item;
    private Context context;
    private Handler handler;

    public InstallTask(Context context, HistoryItem item, Handler handler) {
        this.item = item;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Looper.prepare throws if this thread already has a Looper, so each task needs a fresh
        // thread, which installApkAsync supplies.
        Looper.prepare();
        Message message = handler.obtainMessage();
        message.what = 20004;
        message.obj = item;
        handler.sendMessage(message);
        String commandString = RootUtils.getInstallCommand(item.path, context);

        if (TextUtils.isEmpty(commandString)) {
            if (handler != null) {
                Message message2 = handler.obtainMessage();
                message2.what = 20001;
                message2.obj = item;
                handler.sendMessage(message2);
            }
        } else {

            boolean installSuccess = RootUtils.installWithRoot(context,
                    commandString);
            // 安装后删除临时文件
            FileUtils2.removeFile(commandString.replaceFirst(
                    "pm install -r ", ""));
            if (installSuccess) {
                // 安装成功
                Message m = handler.obtainMessage();
                m.what = 20002;
                m.obj = item;
                handler.sendMessage(m);

            } else {
                if (handler != null) {
                    // 安装失败，打开系统的APK安装器
                    Message m = handler.obtainMessage();
                    m.what = 20001;
                    m.obj = item;
                    handler.sendMessage(m);
                    AppUtils.installApk(context, item.path);
                }
            }
        }
    }
}
