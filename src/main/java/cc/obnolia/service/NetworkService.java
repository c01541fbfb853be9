/*
 * Android Service that owns the shared HTTP state, one BasicHttpContext with a cookie store, and
 * the executors that run downloads, uploads and channel posts. onCreate builds the context, the
 * ServiceCommandHandler and the PollWorker, and registers NotificationReceiver, which turns
 * notification broadcasts into the foreground notification. initWorkers derives the channel,
 * upload and convert URLs from baseUrl and starts polling, so baseUrl must be set before it runs.
 * Static helpers read the process-wide fileInfos map, which DownFileWorker and
 * DownloadTaskCallback use for a file's type and save path. handleNetworkError limits how
 * connection failures are reported to TCAgent.
 */
package cc.obnolia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.utils.DeviceIdUtils;
import cc.obnolia.utils.NetworkUtils;

import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class NetworkService extends Service {
    public String inviteUrl;
    HttpContext httpContext;
    String baseUrl;
    private String channelUrl;
    private String uploadUrl;
    private String convertUrl;
    /**
     * Static, so it is shared by every service instance and worker. It is keyed by file path, and
     * its values are Maps read for "fileType" and "savePath".
     */
    public static Map fileInfos = new HashMap();
    private final String tag = "NetworkService";
    public ServiceCommandHandler stateManager = null;
    /**
     * Runs up to four downloads or uploads at once; after shutdownService, new submissions are
     * skipped.
     */
    ExecutorService taskExecutor = Executors.newFixedThreadPool(4);
    /**
     * A single thread, so channel posts go out one at a time in submission order; postMessage
     * recreates it after shutdown.
     */
    ExecutorService postExecutor = Executors.newFixedThreadPool(1);
    private IBinder binder = new ServiceBinder(this);
    /**
     * Replaced in onCreate by the store attached to httpContext, which is the one getCookieString
     * reads.
     */
    CookieStore cookieStore = new BasicCookieStore();
    Notification notification;
    NotificationReceiver notificationReceiver;
    public BeanCloudApplication app;
    /**
     * Retry budget for handleNetworkError, shared across the process: 10 counted attempts,
     * refilled only once the budget is spent and 600000 ms (10 minutes) have passed since the last
     * counted attempt.
     */
    public static int retryCount = 10;
    public static long lastRetryTime = 0;
    public static int retryIntervalMillis = 1000 * 60 * 10;

    /**
     * Created in onCreate; initWorkers starts it and shutdownService asks its poller to stop.
     */
    PollWorker networkWorker = null;
    String deviceInfo = "";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (null == notificationReceiver) {
            notificationReceiver = new NotificationReceiver(this);
        }
        // Registered with the context, not locally, so onDestroy must unregister it.
        registerReceiver(notificationReceiver, new IntentFilter("cn.beancloud.action.NOTIFICATION_MANAGER"));
        stateManager = new ServiceCommandHandler(this, this.getApplication());

        // 创建HTTP上下文
        httpContext = new BasicHttpContext();
        // Cookies from every request made with httpContext collect here.
        cookieStore = new BasicCookieStore();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        // Passed to every FileUploader that submitUploadTask creates.
        deviceInfo = DeviceIdUtils.getDeviceId2(this);
        networkWorker = new PollWorker(this, httpContext);
        // Requires the application class to be BeanCloudApplication; otherwise the cast throws
        // ClassCastException.
        app = (BeanCloudApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != notificationReceiver) {
            // unregisterReceiver throws when the receiver is not registered, so the failure is
            // only logged.
            try {
                unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                Log.e(tag, "unregisterReceiver NotificationReceiver failure :" + e.getCause());
            }
        }
        ServiceCommandHandler.doNothing();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id that NotificationReceiver passes to startForeground.
        mNotificationManager.cancel(R.string.shutdown_notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the stored fileType for the path, or "file" when either the entry or its fileType
     * key is missing.
     */
    static public String getSendFileType(String filePath) {
        Map map = (Map) fileInfos.get(filePath);
        Log.d("NetworkService", "getSendFileType，key:" + filePath + ",value:" + fileInfos.get(filePath));
        if (null != map && map.containsKey("fileType")) {
            return (String) map.get("fileType");
        } else {
            return "file";
        }
    }

    static public void putFileInfo(String file, Object value) {
        NetworkService.fileInfos.put(file, value);
    }


    /**
     * Writes each cookie as name:value followed by ";\r\n", so cookies a=1 and b=2 give
     * "a:1;\r\nb:2;\r\n". The cast needs a BasicCookieStore in the context, as onCreate sets up.
     */
    static public String getCookieString(HttpContext httpContext) {
        BasicCookieStore cookieStore = (BasicCookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);
        List cookies = cookieStore.getCookies();
        String cookieString = "";
        StringBuilder sb = new StringBuilder();
        Cookie item = null;
        for (Object obj : cookies) {
            item = (Cookie) obj;
            sb.append(item.getName()).append(":").append(item.getValue()).append(";\r\n");
        }
        cookieString = sb.toString();
        return cookieString;
    }

    /**
     * Only the four network exception types use the retry budget; any other exception goes
     * straight to TCAgent unwrapped.
     */
    static public void handleNetworkError(Context context, Exception e, String errorSource, String errorNote) {
        // 处理断开网络问题
        if ((e instanceof UnknownHostException
                || e instanceof HttpHostConnectException
                || e instanceof NetworkException
                || e instanceof ConnectionException)) {
            long cTime = System.currentTimeMillis();
            boolean canRetry = false;
            // Example: retryCount is 0 and the last counted attempt was 11 minutes ago. The count
            // refills to 10, the post-decrement check passes and leaves 9, and lastRetryTime
            // becomes now. Within 10 minutes of a spent budget the count keeps dropping below zero
            // and the raw exception is reported.
            if (retryCount <= 0) {
                if ((cTime - lastRetryTime) > retryIntervalMillis) {
                    retryCount = 10;
                }
            }
            if (retryCount-- > 0) {
                lastRetryTime = cTime;
                canRetry = true;
            } else {
                canRetry = false;
            }
            if (canRetry) {
                // A counted failure is wrapped by connectivity, with the original as cause, so
                // reports separate offline failures from online ones.
                boolean online = NetworkUtils.isOnline();
                if (!online) {
                    Exception exception = new WorkingWithoutNetworkException("WorkingWithoutNetworkException. status:" + errorNote + " Real Exception:" + errorSource + ": " + e.getMessage(), e);
                    Log.d("NetworkService", exception.getMessage());
                    TCAgent.onError(context, exception);
                } else {
                    Exception exception = new ObnoLiaNetworkException("ObnoLiaNetworkException. status:" + errorNote + " Real Exception:" + errorSource + ": " + e.getMessage(), e);
                    Log.d("NetworkService", exception.getMessage());
                    TCAgent.onError(context, exception);
                }
            } else {
                TCAgent.onError(context, e);
            }
        } else {
            TCAgent.onError(context, e);
        }
    }

    /**
     * Strips a leading "/ts" segment, so "/ts/sd/DCIM" becomes "/sd/DCIM". It returns "" when no
     * savePath is stored, and a bare "/ts" has no later slash, so substring(-1) throws.
     */
    static public String getSavePath(String filePath) {
        Map map = (Map) fileInfos.get(filePath);
        if (null != map && map.containsKey("savePath")) {
            String savePath = (String) map.get("savePath");
            if (savePath.startsWith("/ts")) {
                savePath = savePath.substring(savePath.indexOf("/", 1));
            }
            return savePath;
        } else {
            return "";
        }
    }

    /**
     * Builds the text passed as errorNote to handleNetworkError, with one CRLF-terminated line
     * each for source, cookies, inviteUrl and note.
     */
    public final String buildErrorReport(String errorSource, String cookieString, String errorNote) {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("post url:").append(errorSource).append("\r\n");
        sb.append("Cookies:").append(cookieString).append("\r\n");
        sb.append("invite url:").append(inviteUrl).append("\r\n");
        sb.append("NOTE:").append(errorNote).append("\r\n");
        return sb.toString();
    }

    /**
     * Executors stop taking new work, but queued tasks still run. The poller is asked to stop and
     * the foreground notification is removed.
     */
    public final void shutdownService() {
        if (null != postExecutor) {
            postExecutor.shutdown();
        }
        if (null != taskExecutor) {
            taskExecutor.shutdown();
        }
        if (null != networkWorker) {
            if (null != networkWorker.poller) {
                networkWorker.poller.requestStop();
            }
        }

        BeanCloudApplication.hasActiveActionMode = false;

        this.stopForeground(true);
        Log.d(tag, "NetworkService:stop");
    }

    /**
     * After shutdown, requests are dropped without notice.
     */
    public final void submitDownloadTask(ServiceMessage msg) {
        if (!taskExecutor.isShutdown()) {

            Runnable worker = new DownFileWorker(this, httpContext, baseUrl, msg);
            taskExecutor.execute(worker);
        }
    }

    /**
     * FileUploader gets the upload and convert URLs in that order; both are set only by
     * initWorkers.
     */
    public final void submitUploadTask(Map fileInfo) {
        if (!taskExecutor.isShutdown()) {
            String[] urls = {uploadUrl, convertUrl};
            Runnable worker = new FileUploader(this, httpContext, deviceInfo, urls, fileInfo);
            taskExecutor.execute(worker);
        }
    }


    /**
     * 展开短链接，失败时返回空字符串
     */
    public final String expandShortUrl(String file) {
        String longUrl = file;
        // A URL that is not short comes back unchanged. For a short one, the body of a GET
        // response is taken as the long URL. The fresh DefaultHttpClient runs without httpContext,
        // so the service's cookies are not sent.
        if (WebMessages.isShortUrl(file))
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(file);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();
                longUrl = EntityUtils.toString(httpEntity, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                String cookieString = getCookieString(httpContext);
                String errorNote = "getUrlForShort exception";
                String errorReport = buildErrorReport(file, cookieString, errorNote);
                // The failure draws on the shared retry budget, and the report carries the
                // service's cookies.
                handleNetworkError(this, e, "getUrlForShort", errorReport);
                longUrl = "";
            }
        return longUrl;
    }

    /**
     * With baseUrl "B", this gives "B/channel", "B/upload" and "B/app/pdflib/convert".
     */
    public final void initWorkers(String inviteUrl) {
        Log.d(tag, "NetworkService initWorkers");
        this.channelUrl = this.baseUrl + "/channel";
        this.uploadUrl = this.baseUrl + "/upload";
        this.convertUrl = this.baseUrl + "/app/pdflib/convert";
        networkWorker.start(inviteUrl);
    }

    /**
     * Empty or null messages are skipped. Each other message is sent by a PostTask to channelUrl
     * with the shared httpContext.
     */
    public final void postMessage(String message) {
        Log.d(tag, "postMessage:" + message);
        if (!TextUtils.isEmpty(message)) {
            if (null == postExecutor || postExecutor.isShutdown()) {
                postExecutor = Executors.newFixedThreadPool(1);
            }
            PostTask task = new PostTask(httpContext, channelUrl, message);
            postExecutor.execute(task);
        }
    }

    /**
     * Maps notifi_status 1, 2 and 3 to icon and text variants, where other values keep the
     * connected defaults, and maps class_in to the activity opened on tap. It then shows the
     * result as the service's foreground notification.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        final NetworkService service;

        public NotificationReceiver(NetworkService host) {
            service = host;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt gives 0 when the key is absent, which falls to the default case.
                int state = bundle.getInt("notifi_status");
                Class clazz = (Class) bundle.getSerializable("class_in");
                int imageResId = R.drawable.notification_icon;
                String tickerText = service.getText(R.string.status_display_bottom) + "" + service.getString(R.string.status_display_bottom_connect);
                String contentTitle = service.getText(R.string.app_name).toString();
                switch (state) {
                    case 1:	//Disconnect
                        imageResId = R.drawable.notification_icon;
                        tickerText = service.getText(R.string.status_display_bottom) + "" + service.getString(R.string.status_display_bottom_disconnect);
                        break;
                    case 2:	//zhilian
                        imageResId = R.drawable.notification_zhilian;
                        contentTitle = service.getText(R.string.status_display_top_zhilian).toString();
                        break;
                    case 3:	//not zhilian
                        imageResId = R.drawable.notification_nozhilian;
                        contentTitle = service.getText(R.string.status_display_top_not_zhilian).toString();
                        break;
                    default:
                        break;
                }
                Intent intent2;
                // Without class_in, the tap opens cc.obnolia.activity.MainActivity in this
                // package, named by string.
                if (clazz == null) {
                    intent2 = new Intent();
                    intent2.setAction("android.intent.action.MAIN");
                    intent2.addCategory("android.intent.category.LAUNCHER");
                    ComponentName cn = new ComponentName(service.getPackageName(), "cc.obnolia.activity.MainActivity");
                    intent2.setComponent(cn);
                } else {
                    intent2 = new Intent(context, clazz);
                    intent2.setAction("android.intent.action.MAIN");
                    intent2.addCategory("android.intent.category.LAUNCHER");
                }
                // Request code 0 with no update flag means the PendingIntent is reused between updates,
                // so a changed target class may not take effect.
                PendingIntent personalIntent = PendingIntent.getActivity(service, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
                if (service.notification == null) {
                    // Created once, then rebuilt below with the current content; startForeground keeps
                    // updating the same notification id.
                    service.notification = new Notification(imageResId, tickerText, System.currentTimeMillis());
                    service.notification.flags |= Notification.FLAG_ONGOING_EVENT;
                } else {
                    service.notification.icon = imageResId;
                    service.notification.tickerText = tickerText;
                    service.notification.when = System.currentTimeMillis();
                }
                // Only the when time comes from the object prepared above, and both branches have
                // just set it to the current time.
                service.notification = new Notification.Builder(service)
                        .setSmallIcon(imageResId)
                        .setTicker(tickerText)
                        .setWhen(service.notification.when)
                        .setContentTitle(contentTitle)
                        .setContentText(tickerText)
                        .setContentIntent(personalIntent)
                        .setOngoing(true)
                        .build();
                // Repeated calls with the same id replace the shown notification instead of adding
                // one.
                service.startForeground(R.string.shutdown_notification, service.notification);
            }
        }
    }
}
