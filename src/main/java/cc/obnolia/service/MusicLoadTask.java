package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.adapter.MediaLibrary;

import java.util.List;

final class MusicLoadTask implements Runnable {

    final ServiceCommandHandler handler;

    final List paths;

    MusicLoadTask(ServiceCommandHandler handler, List paths) {
        this.handler = handler;
        this.paths = paths;
    }

    @Override
    public final void run() {
        for (int i = 0; i < paths.size(); i++) {
            String filePath0 = (String) paths.get(i);
            if (TextUtils.isEmpty(filePath0)) {
                Log.d(ServiceCommandHandler.TAG, "music data:path is empty!");
            } else {
                ScanManager mediaCache = handler.mediaCache;
                MediaLibrary.deleteAudioFile(handler.service, filePath0);
                handler.mediaCache.pendingMusic.put(filePath0, filePath0);
            }
        }
        BeanCloudApplication.networkBound = true;
        BeanCloudApplication.loginChecked = false;
    }
}
