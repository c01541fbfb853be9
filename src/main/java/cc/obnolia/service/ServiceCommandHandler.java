package cc.obnolia.service;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.StorageHelper;
import cc.obnolia.adapter.MediaFileScanner;
import cc.obnolia.adapter.MediaLibrary;
import cc.obnolia.apps.AppUtils;
import cc.obnolia.document.DocumentUtil;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.httpserver.ConnectionState;
import cc.obnolia.httpserver.WebServer;
import cc.obnolia.photo.PhotoUtil;
import cc.obnolia.photo.ImageProcessTask;
import cc.obnolia.storage.StorageUtil;
import cc.obnolia.utils.DeviceIdUtils;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.utils.MimeTypes;
import cc.obnolia.utils.NetworkUtils;
import cc.obnolia.utils.ScreenUtils;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;

public class ServiceCommandHandler implements MessageListener {

  static final String TAG = ServiceCommandHandler.class.getSimpleName();

  public ScanManager mediaCache = null;
  NetworkService service;
  WebServer connection = null;
  boolean directConnect = false;
  String lastFilePath = "";
  public ChannelBroadcastReceiver receiver;
  LocalBroadcastManager broadcastManager;

  public ServiceCommandHandler(NetworkService mContext, Application context) {

    broadcastManager = LocalBroadcastManager.getInstance(mContext);
    service = mContext;
    if (mediaCache == null) {
      mediaCache = new ScanManager(service);
    }
    LocalChannel.getInstance().init(context);
    connect();
  }

  private String resolveFilePath(String type) {
    String filePath = "";
    try {
      filePath = FileUtils2.buildFileList(service, type, mediaCache.pendingPhotos, "filepath");
    } catch (IOException e) {
      e.printStackTrace();
      mediaCache.dispatch(-1073217536);
    }
    return WebMessages.imageFileListMessage(filePath);
  }
  final String resolveFileMessage(String key,String name) {
    String filePath = "";
    try {
      filePath = FileUtils2.buildFileList(service, key, mediaCache.pendingPhotos, "filepath");
    } catch (IOException e) {
      e.printStackTrace();
      mediaCache.dispatch(-1073217536);
    }
    return WebMessages.galleryListMessage(name,filePath);
  }

  private void sendDeviceInfo(boolean flag){
    if (flag && connection != null) {
      service.postMessage(WebMessages.directUrlMessage(connection.newDirectUrl()));
    }
    service.postMessage(WebMessages.introInfoMessage(StorageHelper.isWebDemoShown(service)));
    String[] roots = BeanCloudApplication.storageRoots;
    if (null != roots) {
      String primaryInfo = "";
      String secondaryInfo = "";
      if (roots.length == 1) {
        primaryInfo = FileUtils2.getStorageInfo(roots[0]);
        secondaryInfo = "0;0";
      } else {
        primaryInfo = FileUtils2.getStorageInfo(roots[0]);
        secondaryInfo = FileUtils2.getStorageInfo(roots[1]);
      }
      service.postMessage(WebMessages.phoneInfoMessage(
              DeviceIdUtils.getDeviceId2(service),
              android.os.Build.MODEL,
              Build.BRAND,
              "Android " + Build.VERSION.RELEASE,
              primaryInfo,
              secondaryInfo,
              NetworkUtils.isWifi(service) ? "W" : "G",
              StorageHelper.getChannelId(service),
              StorageHelper.getLocaleTag()
              ));
      if (mediaCache != null) {
        mediaCache.postCounts();
      } else {
        service.postMessage(WebMessages.countInfoMessage(FileUtils2.readValue(service, "count")));
      }
    }
  }

  private String resolveMediaPath(String type) {
    String filePath = "";
    try {
      filePath = FileUtils2.buildFileList(service, type, null, "filepath");
    } catch (IOException e) {
      e.printStackTrace();
      mediaCache.dispatch(-1073217536);
    }
    return WebMessages.galleryFileListMessage(filePath);
  }

  final void sendGallery() {
    String obj = resolveMediaPath("gallery");
    if (!TextUtils.isEmpty(obj)) {
      service.postMessage(obj);
      mediaCache.notifyOnFinish = false;
    } else {
      mediaCache.notifyOnFinish = true;
    }
  }

  final void sendCamera(){
    String resolveFilePath = resolveFilePath("camera");
    if (!TextUtils.isEmpty(resolveFilePath)) {
      service.postMessage(resolveFilePath);
      mediaCache.notifyOnDone = false;
    } else {
      mediaCache.notifyOnDone = true;
    }
  }

  private static void sendFile(ServiceMessage message) {
    Map map = (Map) message.getPayload();
    Log.d(TAG, "SendFilePC mapSendFile=" + map.toString());
    String filePath = "";
    if(map.containsKey("path")){
      filePath = String.valueOf(map.get("path"));
    }
    if(map.containsKey("fileName")){
      filePath = String.valueOf(map.get("fileName"));
    }
    if (TextUtils.isEmpty(filePath)) {
      Log.d(TAG, "path is empty");
    } else {
      if (filePath.startsWith("/ts")) {
        filePath = filePath.substring(filePath.indexOf("/", 1));
      }
      NetworkService.putFileInfo(filePath, map);
    }
  }

  public static void doNothing(){

  }

  private void pasteFiles(ServiceMessage message){
    Map tmpMap = (Map) message.getPayload();
    String npath = (String) tmpMap.get("newPath");
    int action = (Integer) tmpMap.get("isDelete");
    List<String> files = (List<String>) tmpMap.get("files");
    for (int i = 0; i < files.size(); i++) {
      String filePath = files.get(i);
      if (TextUtils.isEmpty(filePath)) {
        Log.d(TAG, "data:path is empty!");
      } else {
        if (filePath.startsWith("/ts")) {
          filePath = filePath.substring(filePath.indexOf("/", 1));
        }
        int result = StorageUtil.copyOrMoveFile(service, npath, filePath, action);
        service.postMessage(WebMessages.sendImageFileMessage(result,"paste",filePath));
      }
    }
  }

  private void deleteFiles(ServiceMessage srcMsg) {
    List<String> paths = (List<String>) ((Map) srcMsg.getPayload()).get("files");
    for (int i = 0; i < paths.size(); i++) {
      String filePath = paths.get(i);
      if (TextUtils.isEmpty(filePath)) {
        Log.d(TAG, "data:path is empty!");
      } else {
        if (filePath.startsWith("/ts")) {
          filePath = filePath.substring(filePath.indexOf("/", 1));
        }
        int result = StorageUtil.deleteFile(service, filePath);
        service.postMessage(WebMessages.sendImageFileMessage(result,"delete",filePath));
      }
    }
  }


  private void forward(ServiceMessage msg) {
    service.submitDownloadTask(msg);
  }

  private void uploadFiles(ServiceMessage message) {
    List<String> paths = (List<String>) message.getPayload();
    for (int i = 0; i < paths.size(); i++) {
      String fileName = paths.get(i);
      if (TextUtils.isEmpty(fileName)) {
        Log.d(TAG, "data:path is empty!");
      } else {
        boolean doDirectUpload2 = false;
        if (!MimeTypes.isNonMediaFile(fileName) && directConnect) {
          doDirectUpload2 = true;
        }
        if (!doDirectUpload2) {
          Log.d(TAG, "not Direct uploadFile");
          Map photo = new HashMap();
          photo.put("urlIndex", "0");
          photo.put("path", fileName);
          service.submitUploadTask(photo);
        } else {
          Log.d(TAG, "Direct uploadFile");
          service.postMessage(WebMessages.fileUrlMessage(fileName, connection.staticUrl(fileName)));
        }
      }
    }
  }

  public final void connect() {
    String host = NetworkUtils.getIpAddress(service);
    if(connection == null && !TextUtils.isEmpty(host)){
      Log.d(TAG, "ipAddress:"+host);
      connection = new WebServer(service,host,new ConnectionCallbackAdapter(this));
      try {
        connection.start();
      } catch (IOException e) {
        e.printStackTrace();
        connection = null;
      }
    }
    if(receiver == null){
      receiver = new ChannelBroadcastReceiver(service,this);
    }
    if (connection != null) {
      connection.setState(ConnectionState.INITIAL);
      connection.setHost(host);
    }
    LocalChannel.getInstance().ready = false;
    LocalChannel.getInstance().setEnabled(false);
    directConnect = false;
  }

  @Override
  public final void onMessage(ServiceMessage srcMsg) {
    int mkdir_result = -1;
    if (null != srcMsg) {
      try {
        switch (srcMsg.getType()) {
          case -1610547200:
            sendCamera();
            break;
          case -1610547199: {
            String audioPath = FileUtils2.buildFileList(service, "music", mediaCache.pendingMusic, "path");
            if (TextUtils.isEmpty(audioPath)) {
              mediaCache.dispatch(-1073217535);
            }
            service.postMessage(WebMessages.musicFileListMessage(audioPath));
            break;
          }
          case -1610547198:
            service.postMessage(WebMessages.documentFileListMessage(FileUtils2.buildFileList(service, "document", mediaCache.pendingDocuments, "path")));
            mediaCache.dispatch(-1073217534);
            break;
          case -1610547197:
            service.postMessage(WebMessages.videoFileListMessage(FileUtils2.buildFileList(service, "video", mediaCache.pendingVideos, "path")));
            mediaCache.dispatch(-1073217533);
            break;
          case -1610547196:
            sendGallery();
            break;
          case -1610547195:
            directConnect = false;
            LocalChannel.getInstance().setEnabled(false);
            connect();
            service.postMessage(WebMessages.phoneConnectedMessage(service));
            sendDeviceInfo(true);
            break;
          case -1610547194: {
            List filepaths0 = (List) srcMsg.getPayload();
            BeanCloudApplication.loginChecked = false;
            new Thread(new ImageLoadTask(this,filepaths0)).start();
            break;
          }
          case -1610547193: {
            List<String> musicpaths = (List) srcMsg.getPayload();
            BeanCloudApplication.networkBound = false;
            new Thread(new MusicLoadTask(this,musicpaths)).start();
            break;
          }
          case -1610547192: {
            List<String> docpaths = (List) srcMsg.getPayload();
            BeanCloudApplication.uploading = false;
            new Thread(new DocumentLoadTask(this,docpaths)).start();
            BeanCloudApplication.loginChecked = false;
            break;
          }
          case -1610547191: {
            List<String> videopaths = (List) srcMsg.getPayload();
            BeanCloudApplication.syncing = false;
            new Thread(new VideoLoadTask(this,videopaths)).start();
            BeanCloudApplication.loginChecked = false;
            break;
          }
          case -1610481664:
            uploadFiles(srcMsg);
            break;
          case -1610481663: {
            String galleryName = (String) srcMsg.getPayload();
            String galleryMessage = resolveFileMessage("gallery_" + galleryName, galleryName);
            if (TextUtils.isEmpty(galleryMessage)) {
              // not ready yet, try again in a second
              new Timer().schedule(new GalleryRetryTask(this, galleryName), 1000L);
              break;
            }
            service.postMessage(galleryMessage);
            break;
          }
          case -1610416128:
            forward(srcMsg);
            break;
          case -1610416127:
            forward(srcMsg);
            break;
          case -1610350592:
            sendFile(srcMsg);
            break;
          case -1610350590:
            forward(srcMsg);
            break;
          case -1610285039:
            if ("1".equals(srcMsg.getPayload().toString())) {
              StorageHelper.setWebDemoShow(service,true);
            } else {
              StorageHelper.setWebDemoShow(service,false);
            }
            break;
          case -1610153984: {
            String appPath = FileUtils2.buildFileList(service, "app", null, null);
            if (TextUtils.isEmpty(appPath)) {
              mediaCache.dispatch(-1073217528);
            }
            service.postMessage(WebMessages.appFileListMessage(appPath));
            break;
          }
          case -1610153983: {
            sendFile(srcMsg);
            String newPath = (String) ((Map) srcMsg.getPayload()).get("path");
            lastFilePath = newPath;
            break;
          }
          case -1610153982: {
            Map tmpMapForUninstall = (Map) srcMsg.getPayload();
            Context ctx = service;
            Uri uri = Uri.parse("package:" + (String)tmpMapForUninstall.get("pkg"));
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            break;
          }
          case -1610088448: {
            Conversation conversation = (new FeedbackAgent(service)).getDefaultConversation();
            service.postMessage(WebMessages.feedbackListMessage(conversation));
            break;
          }
          case -1610088447: {
            Map tmpMap = (Map) srcMsg.getPayload();
            String content = (String) tmpMap.get("content");

            (new FeedbackAgent(service)).getDefaultConversation().addUserReply(content);
            break;
          }
          case -1610022912:
            service.postMessage(WebMessages.deviceStorageInfoMessage(StorageUtil.listStorageRoots(service)));
            break;
          case -1610022911: {
            String dirPath = (String) srcMsg.getPayload();
            service.postMessage(WebMessages.storageListMessage( StorageUtil.listFiles(dirPath, service), dirPath));
            break;
          }
          case -1610022910: {
            Map map_m = (Map) srcMsg.getPayload();
            String parentPath = (String) map_m.get("path");
            if(parentPath.startsWith("/ts")){
              parentPath = parentPath.substring(parentPath.indexOf("/", 1));
            }
            String newDirName = (String) map_m.get("name");

            if (!TextUtils.isEmpty(newDirName)) {
              String dirPath = parentPath;
              if (TextUtils.isEmpty(dirPath)) {
                dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
              }
              File dirPathFile = new File(dirPath);
              if (dirPathFile.canWrite()) {
                String filePathTmp = dirPath+ "/" + newDirName;
                File file = new File(filePathTmp);
                if (!file.exists()) {
                  if (file.mkdir()) {
                    mkdir_result = 1;
                  }
                  Log.d("StorageUtil", "mkdir result =" + mkdir_result);
                } else {
                  Log.d("StorageUtil", "dir is exists----");
                }
              }
            }
            service.postMessage(WebMessages.sendImageFileMessage(mkdir_result,"new",parentPath+"/"+newDirName));
            break;
          }
          case -1610022909:
            deleteFiles(srcMsg);
            break;
          case -1610022908: {
            Map map_r = (Map) srcMsg.getPayload();
            int rename_result = -1;
            String rl_parentPath = (String) map_r.get("path");
            if(rl_parentPath.startsWith("/ts")){
              rl_parentPath = rl_parentPath.substring(rl_parentPath.indexOf("/", 1));
            }
            String oldName = (String) map_r.get("oldName");
            String newName = (String) map_r.get("newName");

            if (!TextUtils.isEmpty(oldName) && !TextUtils.isEmpty(newName)) {
              String rl_dirPath = rl_parentPath;
              if(TextUtils.isEmpty(rl_dirPath)){
                rl_dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
              }
              File rl_dirPathFile = new File(rl_dirPath);
              if(rl_dirPathFile.canWrite()){
                String oldFilePath = rl_dirPath+ "/" + oldName;
                Log.d("StorageUtil", "oldfile="+oldFilePath+"---newFilename="+newName);

              int success = -1;
              if (!TextUtils.isEmpty(oldFilePath) && !TextUtils.isEmpty(newName)) {
                  File oldFile = new File(oldFilePath);
                  if (oldFile.exists() && oldFile.canRead()) {
                    File newFile = new File(oldFile.getParent() + File.separator + newName);
                    if (newFile.exists()) {
                      success = 0;
                    } else {
                      if (!newFile.exists()) {
                        if (oldFile.renameTo(newFile)) {
                          MediaFileScanner.scanFile(newFile, service);
                          ContentValues values = new ContentValues();
                          values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
                          values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
                          if(newName.lastIndexOf(".")!=-1){
                            values.put(MediaStore.MediaColumns.TITLE, newName.substring(0,newName.lastIndexOf(".")));
                          }else{
                            values.put(MediaStore.MediaColumns.TITLE, newName);
                          }
                          service.getContentResolver().update(
                                  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                  values,
                                  MediaStore.MediaColumns.DATA + "=?",
                                  new String[]{oldFilePath});
                          service.getContentResolver().update(
                                  MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                  values,
                                  MediaStore.MediaColumns.DATA + "=?",
                                  new String[]{oldFilePath});
                          service.getContentResolver().update(
                                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                  values,
                                  MediaStore.MediaColumns.DATA + "=?",
                                  new String[]{oldFilePath});
                          service.getContentResolver().update(
                                  MediaStore.Files.getContentUri("external"),
                                  values,
                                  MediaStore.MediaColumns.DATA + "=?",
                                  new String[]{oldFilePath});
                          success = 1;
                        } else {
                          success = -1;
                        }
                      }
                    }
                  }
                }

                rename_result = (success == 1) ? 1 : -1;
              }
            }
            service.postMessage(WebMessages.sendImageFileMessage(rename_result,"rename",rl_parentPath+"/"+oldName));
            break;
          }
          case -1610022907:
            pasteFiles(srcMsg);
            break;
          case -1609564157:
            WebServer.setBaseDir(service.getPackageName());
            service.postMessage(WebMessages.screenShotOpenMessage());
            service.postMessage(WebMessages.sendImageSizeMessage("/stream", "0", ScreenUtils.getWidth(service), ScreenUtils.getHeight(service)));
            break;
          case -1609564156:
            service.postMessage(WebMessages.zipFileListMessage(DocumentUtil.listArchives(service, StorageHelper.getObnoliaDir(service))));
            break;
          case -1609564155:
            service.postMessage(WebMessages.bigFileListMessage(DocumentUtil.listBigFiles(service, StorageHelper.getObnoliaDir(service))));
            break;
          case -1609564154:
            service.postMessage(WebMessages.apkFileListMessage(DocumentUtil.listApkFiles(service, StorageHelper.getObnoliaDir(service))));
            break;
          case -1609564141:
            service.postMessage(WebMessages.lastedFileListMessage(DocumentUtil.listRecentFiles(service)));
            break;
          case -1325400063:
            service.initWorkers((String) srcMsg.getPayload());
            sendDeviceInfo(true);
            break;
          case -1325400062: {
            HistoryItem hi = HistoryItem.parse(srcMsg.getPayload().toString());
            HistoryUtil.updateHistory(service, hi);
            if (!TextUtils.isEmpty(hi.name)) {
              String content = "";
              switch (hi.type) {
                case -1073217536: {
                  PhotoUtil scaner = mediaCache.photoScanner;
                  NetworkService ussservice = service;
                  new Thread(new ImageProcessTask(scaner,ussservice, hi, StorageHelper.getCacheDir(ussservice))).start();
                  break;
                }
                case -1073217535:
                  content = MediaLibrary.buildFileInfo(service, hi);
                  break;
                case -1073217534:
                  content = DocumentUtil.encodeFileInfo(hi, false);
                  break;
                case -1073217533: {
                  String thumbPath = StorageHelper.getTempDir(service);
                  StringBuilder videoInfo = new StringBuilder();
                  WebMessages.appendJsonField("path", "/ts" + (new File(hi.path)).lastModified() + hi.path, false, false, videoInfo);
                  videoInfo.append(",");
                  WebMessages.appendJsonField("oritation", FileUtils2.getOrientation(service, Uri.fromFile(new File(hi.path))), false, false, videoInfo);
                  videoInfo.append(",");
                  WebMessages.appendJsonField("size", Formatter.formatFileSize(service, hi.size), false, false, videoInfo);
                  videoInfo.append(",");
                  String thumbnail = thumbPath + File.separator + FileUtils2.getFileKey(hi.path) + ".png";
                  MediaLibrary.getVideoThumbPath(service, -1L, thumbnail);
                  WebMessages.appendJsonField("posterpath", thumbnail, false, false, videoInfo);
                  videoInfo.append(",");
                  WebMessages.appendJsonField("width", "", false, false, videoInfo);
                  videoInfo.append(",");
                  WebMessages.appendJsonField("height", "", false, false, videoInfo);
                  videoInfo.append(",");
                  WebMessages.appendJsonField("time", "", false, false, videoInfo);
                  content = videoInfo.toString();
                  break;
                }
                case -1073217528:
                  content = AppUtils.buildApkInfo(service, hi, StorageHelper.getTempDir(service));
                  break;
                case -1073217520:
                  content = DocumentUtil.encodeFileInfo(hi, true);
                  break;
                case -1073217519:
                  content = DocumentUtil.encodeFileInfo(hi, false);
                  break;
                default:
                  break;
              }
              // images are handled on their own thread
              if (hi.type != -1073217536)
                service.postMessage(WebMessages.ackFileResultMessage(hi, content));
            }
            break;
          }
          case -1325400059:
            service.postMessage((String)srcMsg.getPayload());
            break;
          case -1325400057:
            service.postMessage(WebMessages.phoneDisconnectedMessage());
            service.shutdownService();
            break;
          case -1325400056:
            if (connection != null) {
              connection.setState(ConnectionState.INITIAL);
            }
            LocalChannel.getInstance().ready = false;
            break;
          case -1325400045:
            connection.submitVerifyResult(((Boolean) srcMsg.getPayload()).booleanValue());
            break;
          case -1325400044:
            if(service.taskExecutor == null || service.taskExecutor.isShutdown()){
              service.taskExecutor = Executors.newFixedThreadPool(4);
            }
            LocalChannel.getInstance().ready = true;
            if (!LocalChannel.getInstance().isEnabled()) {
              LocalChannel.getInstance().setEnabled(true);
            }
            LocalChannel.getInstance().postToOutMailbox("{\"type\":\"h\"}");
            LocalChannel.getInstance().postToOutMailbox(WebMessages.phoneConnectedMessage(service));
            service.postMessage(WebMessages.directOkMessage());
            service.postMessage(WebMessages.directUploadMessage(connection.uploadUrl()));
            directConnect = true;
            try {
              Thread.sleep(1000L);
            } catch (InterruptedException localInterruptedException) {
            }
            receiver.sendMessage(new ServiceMessage(-1325400055));
            TCAgent.onEvent(service, "OfflineConnect");
            LocalChannel.getInstance().offerInMailbox("{\"type\":\"o\"}");

            sendDeviceInfo(false);
            break;
          case -805240832: {
            NetworkService networkService = service;
            String payload = (String) srcMsg.getPayload();
            Log.d("NetworkService", "NetworkService init");
            NetworkService.fileInfos.clear();
            if (networkService.taskExecutor == null || networkService.taskExecutor.isShutdown()) {
              networkService.taskExecutor = Executors.newFixedThreadPool(4);
            }
            networkService.taskExecutor.execute(new ServiceInitTask(networkService, payload));
            break;
          }
          default:
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
        TCAgent.onError(service, e);
      }
    }
  }

}
