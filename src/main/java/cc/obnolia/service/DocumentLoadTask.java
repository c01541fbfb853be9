package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.adapter.MediaLibrary;

import java.util.List;

final class DocumentLoadTask implements Runnable {

    final ServiceCommandHandler handler;

    final List paths;

    DocumentLoadTask(ServiceCommandHandler handler, List paths) {
        this.handler = handler;
        this.paths = paths;
    }

    @Override
    public final void run() {
        for (int i = 0; i < paths.size(); i++) {
            String filePath0 = (String) paths.get(i);
            if (TextUtils.isEmpty(filePath0)) {
                Log.d(ServiceCommandHandler.TAG, "data:path is empty!");
            } else {
                if (filePath0.startsWith("/ts")) {
                    filePath0 = filePath0.substring(filePath0.indexOf("/", 1));
                }
                ScanManager mediaCache = handler.mediaCache;
                MediaLibrary.deleteFile(handler.service, filePath0);
                handler.mediaCache.pendingDocuments.put(filePath0, filePath0);
            }
        }
        BeanCloudApplication.uploading = true;
    }
}
