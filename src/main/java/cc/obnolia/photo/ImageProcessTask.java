package cc.obnolia.photo;

import cc.obnolia.history.HistoryItem;
import cc.obnolia.service.NetworkService;
import cc.obnolia.service.WebMessages;

/**
 * Builds the JSON record for one history item and posts it back through the service, which also
 * serves as the Context.
 */
public final class ImageProcessTask implements Runnable {
    final PhotoUtil photoUtil;
    NetworkService service;
    HistoryItem item;
    String path;
    
    public ImageProcessTask(PhotoUtil photoUtil, NetworkService service, HistoryItem item, String path) {
        this.photoUtil = photoUtil;
        this.service = service;
        this.item = item;
        this.path = path;
    }

    public final void run() {

        String data = PhotoUtil.buildHistoryJson(this.service, this.item);
        
		service.postMessage(WebMessages.ackFileResultMessage(this.item, data));		
	}
}
