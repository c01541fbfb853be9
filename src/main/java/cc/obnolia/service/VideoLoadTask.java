package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.adapter.MediaLibrary;

import java.util.List;

final class VideoLoadTask implements Runnable {

    final ServiceCommandHandler handler;

    final List paths;

    VideoLoadTask(ServiceCommandHandler handler, List paths) {
        this.handler = handler;
        this.paths = paths;
    }

    @Override
    public final void run() {
        for (int i = 0; i < paths.size(); i++) {
            String filePath0 = (String) paths.get(i);
            if (TextUtils.isEmpty(filePath0)) {
                Log.d(ServiceCommandHandler.TAG, "video data:path is empty!");
            } else {
                if (filePath0.startsWith("/ts")) {
                    filePath0 = filePath0.substring(filePath0.indexOf("/", 1));
                }
                ScanManager mediaCache = handler.mediaCache;
                MediaLibrary.deleteVideoFile(handler.service, filePath0);
                handler.mediaCache.pendingVideos.put(filePath0, filePath0);
            }
        }
        BeanCloudApplication.syncing = true;
    }
}
