/*
 * Turns one download request from a ServiceMessage into a source URL, a file name and a local
 * target path, then starts NetworkUtils.downloadFile with a DownloadTaskCallback. The callback
 * reports each step as a broadcast. NetworkService.submitDownloadTask runs it on the four-thread
 * task executor. Three message types are handled: a map payload whose url is joined to baseUrl, a
 * map payload naming a local path and name, and a HistoryItem string. The save directory comes
 * from NetworkService.fileInfos through getSavePath, with StorageHelper directories as the
 * fallback.
 */
package cc.obnolia.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.StorageHelper;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.utils.NetworkUtils;

import java.io.File;
import java.util.Map;

import org.apache.http.protocol.HttpContext;

public final class DownFileWorker implements Runnable {
    public final String tag = "DownFileWorker";
    HttpContext httpContext = null;
    String baseUrl = "";
    ServiceMessage message = null;
    /**
     * Set again in each run. It is true only for a history item with nonzero isRanges; then the
     * target name is kept as is and the flag is passed as downloadFile's fourth argument.
     */
    boolean hasFileType = false;
    Context context;
    LocalBroadcastManager broadcastManager;

    public DownFileWorker(Context context, HttpContext httpContext,
                          String baseUrl, ServiceMessage task) {
        this.context = context;
        this.httpContext = httpContext;
        this.baseUrl = baseUrl;
        this.message = task;
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Uses the same action and extra as ChannelBroadcastReceiver.sendMessage, so a receiver
     * registered there gets these updates.
     */
    final void sendMessage(ServiceMessage msg) {
        Intent intent = new Intent("cn.beancloud.channel.services");
        intent.putExtra("type", msg);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void run() {
        //提取文件信息
        String fileType = "";
        String filePath = "";
        int requestType = this.message.getType();
        String fileName = "";
        String fileUrl = "";
        // Tells DownloadTaskCallback whether fileType is final; when false, the callback looks the
        // type up in fileInfos by filePath.
        boolean hasType = false;
        if (requestType == -1610416128) {//发送文件
            Map map = (Map) this.message.getPayload();
            filePath = (String) map.get("path");

            // A missing url ends the task before any history row is written.
            if (!map.containsKey("url")) {
                Log.d(tag, "fileurl is not found url!");
                return;
            }
            fileType = NetworkService.getSendFileType(filePath);
            String sourceUrl = String.valueOf(map.get("url"));
            // Adds a slash only when the url lacks one: baseUrl "B" with url "f/a.txt" gives
            // "B/f/a.txt", and "/f/a.txt" gives the same. An empty url throws at charAt(0).
            fileUrl = baseUrl + (sourceUrl.charAt(0) == '/' ? "" : "/") + sourceUrl;
            // Keeps the text after the last slash, so "/docs/a.txt" gives "a.txt". With no slash,
            // lastIndexOf returns -1 and the whole path is kept.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            hasFileType = false;

        } else if (requestType == -1610416127) {//发送本地文件
            Map map = (Map) this.message.getPayload();
            filePath = (String) map.get("path");

            if (!map.containsKey("path") || !map.containsKey("name")) {
                Log.d(this.tag, "downloadFile is not found path or name !");
                return;
            }
            hasType = true;
            fileType = String.valueOf(map.get("fileType"));
            // For this type the payload path is the download source itself and is not joined to
            // baseUrl.
            fileUrl = String.valueOf(filePath);
            fileName = String.valueOf(map.get("name"));
            hasFileType = false;
        } else if (requestType == -1610350590) {//下载记录
            HistoryItem item = HistoryItem.parse((String) this.message.getPayload());
            Log.d(tag, "DownloadHistory:" + item.toString());
            hasType = true;
            fileType = HistoryItem.typeName(item.type);
            fileUrl = item.url;
            fileName = item.name;
            hasFileType = item.isRanges != 0;
        }

        // Keeps only the last path segment, so "../x/a.txt" becomes "a.txt". A bare "." or ".." is
        // rejected because it names a directory, not a file.
        if (fileName != null) {
            fileName = new File(fileName).getName();
            if (fileName.equals(".") || fileName.equals("..")) {
                Log.d(tag, "downloadFile name is invalid: " + fileName);
                return;
            }
        }

        // Returns "" when fileInfos has no savePath for filePath. The values camera and
        // uploadpath, in any case, select fixed directories.
        String downloadPath = NetworkService.getSavePath(filePath);
        // 设置保存路径
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = StorageHelper.getStorageDirByType(context, HistoryItem.typeCode(fileType));
        } else if (downloadPath.equalsIgnoreCase("camera")) {
            downloadPath = StorageHelper.getDcimDir(context);
        } else if (downloadPath.equalsIgnoreCase("uploadpath")) {
            downloadPath = StorageHelper.getUploadDir(context);
        }
        // 命名检查修改; a resumed download continues its own partial file
        downloadPath = hasFileType ? downloadPath + File.separator + fileName : FileUtils2.uniquePath(downloadPath + File.separator + fileName);

        // The callback is built before the transfer begins, and its constructor already inserts a
        // history row and broadcasts the new item.
        NetworkUtils.downloadFile(httpContext, fileUrl, downloadPath, hasFileType, new DownloadTaskCallback(this, fileUrl, filePath, downloadPath, fileType, hasType));
    }
}
