/*
 * Reports one download's lifecycle for DownFileWorker. Each event builds a new HistoryItem from
 * fields fixed at construction, serializes it with fastjson and broadcasts it through
 * worker.sendMessage under its own message type. The type code comes from the stored fileType when
 * hasFileType is true; otherwise it comes from NetworkService.fileInfos, looked up by the request
 * path.
 */
package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;

import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.utils.ProgressCallback;

/**
 * Turns download events into HistoryItem JSON broadcasts; only creation and error also write to
 * history storage here, the service stores the finish (-1325400062).
 */
public final class DownloadTaskCallback implements ProgressCallback {
    private String fileType;
    /**
     * Takes the hasType argument; the earlier false assignment in the constructor is always
     * overwritten.
     */
    private boolean hasFileType;
    private String fileName;
    /**
     * Local target path (the worker's downloadPath), used for file sizes and the item's path.
     */
    private String filePath;
    private String url;
    /**
     * Is 0 or 1. Only onFinish changes it, so items built before that report 0.
     */
    private int rangeSupport;
    /**
     * Request path from the payload; it is sent as remotePath and used as the fileInfos key for
     * type lookups.
     */
    private String path;
    final DownFileWorker worker;

    public DownloadTaskCallback(DownFileWorker worker, String fileUrl, String filePath, String downloadPath, String fileType, boolean hasType) {
        this.worker = worker;
        this.hasFileType = false;
        this.rangeSupport = 0;
        this.path = filePath;
        // Taken from the final target path, so it matches the file actually written rather than
        // the requested name.
        this.fileName = FileUtils2.getFileName(downloadPath);
        this.filePath = downloadPath;
        this.fileType = fileType;
        this.hasFileType = hasType;
        this.url = fileUrl;
        HistoryItem hi = new HistoryItem();
        hi.url = url;
        hi.remotePath = path;
        hi.name = fileName;
        hi.size = 0;
        hi.path = this.filePath;
        // Here filePath is the constructor parameter (the request path), not the field.
        hi.type = HistoryItem.typeCode(hasType ? fileType : NetworkService.getSendFileType(filePath));
        hi.date = System.currentTimeMillis();
        hi.progress = 0;
        hi.count = 1;
        hi.status = 0;
        hi.direction = 1;
        hi.isRanges = rangeSupport;
        // Inserted with status 0 and size 0 before the transfer starts; onError later updates this
        // row.
        HistoryUtil.insertHistory(worker.context, hi);
        worker.sendMessage(new ServiceMessage(-1610350591, JSON.toJSONString(hi)));
    }


    @Override
    public final void onStart() {
        HistoryItem hi = new HistoryItem();
        hi.remotePath = path;
        hi.url = url;
        hi.name = fileName;
        // Reads the local file's current length, so the value depends on how much has been written
        // when this is called.
        hi.size = new File(filePath).length();
        hi.path = filePath;
        String type = this.fileType;
        hi.type = HistoryItem.typeCode(this.hasFileType ? type : NetworkService.getSendFileType(path));
        hi.progress = 100;
        hi.date = System.currentTimeMillis();
        hi.count = 1;
        hi.status = 1;
        hi.direction = 1;
        hi.isRanges = rangeSupport;
        worker.sendMessage(new ServiceMessage(-1325400062, JSON.toJSONString(hi)));
    }

    @Override
    public final void onProgress(long progress) {
        HistoryItem hi = new HistoryItem();
        hi.remotePath = path;
        hi.url = url;
        hi.name = fileName;
        // size carries the bytes received so far.
        hi.size = progress;
        hi.path = filePath;
        String type = this.fileType;
        hi.type = HistoryItem.typeCode(this.hasFileType ? type : NetworkService.getSendFileType(path));
        hi.date = System.currentTimeMillis();
        hi.progress = 0;
        hi.count = 1;
        hi.isRanges = rangeSupport;
        Log.d(worker.tag, "downloading:name:" + fileName + ",size:" + progress);
        // Broadcast on every progress call, so the listener sees one message per update.
        worker.sendMessage(new ServiceMessage(-1325400061, JSON.toJSONString(hi)));
    }

    @Override
    public final void onError(Exception e) {
        HistoryItem failedItem = new HistoryItem();
        failedItem.remotePath = path;
        failedItem.url = url;
        failedItem.name = fileName;
        failedItem.size = new File(filePath).length();
        failedItem.path = filePath;
        String type = this.fileType;
        failedItem.type = HistoryItem.typeCode(this.hasFileType ? type : NetworkService.getSendFileType(path));
        failedItem.progress = 100;
        failedItem.date = System.currentTimeMillis();
        failedItem.count = 1;
        failedItem.status = -1;
        Log.e(this.worker.tag, "downloadError e=" + e);
        // With an empty name, nothing is updated or broadcast.
        if (!TextUtils.isEmpty(fileName)) {
            // Sorts the failure by text in e.toString(): "open failed: ENOSPC (No space left on
            // device)" gives isRanges -1, EROFS gives -3 and anything else gives -2. On failure,
            // isRanges therefore holds an error code.
            String message = e.toString();
            if (message.contains("ENOSPC (No space left on device)")) {
                failedItem.isRanges = -1;
            } else if (message.contains("open failed: EROFS")) {
                failedItem.isRanges = -3;
            } else {
                failedItem.isRanges = -2;
            }
            HistoryUtil.updateHistory(worker.context, failedItem);
            worker.sendMessage(new ServiceMessage(-1325400047, JSON.toJSONString(failedItem)));
        }
    }

    @Override
    public final void onFinish(boolean isAcceptRanges) {
        Log.d(worker.tag, "============isAcceptRanges:" + isAcceptRanges + "============");
        // Stores range support so that later events carry it. The broadcast item sets only path
        // and isRanges.
        rangeSupport = isAcceptRanges ? 1 : 0;
        HistoryItem downloadedItem = new HistoryItem();
        downloadedItem.path = this.filePath;
        downloadedItem.isRanges = rangeSupport;
        worker.sendMessage(new ServiceMessage(-1325400048, JSON.toJSONString(downloadedItem)));
    }
}
