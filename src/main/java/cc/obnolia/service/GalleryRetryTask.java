package cc.obnolia.service;

import java.util.TimerTask;

final class GalleryRetryTask extends TimerTask {

    final ServiceCommandHandler handler;

    final String galleryName;

    GalleryRetryTask(ServiceCommandHandler handler, String galleryName) {
        this.handler = handler;
        this.galleryName = galleryName;
    }

    @Override
    public final void run() {
        handler.service.postMessage(handler.resolveFileMessage("gallery_" + galleryName, galleryName));
    }
}
