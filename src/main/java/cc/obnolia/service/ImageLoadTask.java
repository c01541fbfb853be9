package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.photo.PhotoUtil;

import java.util.List;

final class ImageLoadTask implements Runnable {

    final ServiceCommandHandler handler;

    final List paths;

    ImageLoadTask(ServiceCommandHandler handler, List paths) {
        this.handler = handler;
        this.paths = paths;
    }

    @Override
    public final void run() {
        for (int i = 0; i < paths.size(); i++) {
            String filePath0 = (String) paths.get(i);
            if (TextUtils.isEmpty(filePath0)) {
                Log.d(ServiceCommandHandler.TAG, "image data:path is empty!");
            } else {
                PhotoUtil.deleteImage(handler.service, filePath0);
                handler.mediaCache.pendingPhotos.put(filePath0, filePath0);
            }
        }
        BeanCloudApplication.loginChecked = true;
    }
}
