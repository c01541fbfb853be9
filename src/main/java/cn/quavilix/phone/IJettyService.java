package cn.quavilix.phone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.http.HttpGenerator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.mortbay.ijetty.deployer.AndroidContextDeployer;
import org.mortbay.ijetty.deployer.AndroidWebAppDeployer;

import cn.quavilix.phone.util.NotifyUtil;
import cn.quavilix.phone.web.JettyHandler;

/**
 * HTTP server
 */
public class IJettyService extends Service {
    private static Resources resources;

    /**
     * The deployer applies these configurations to each web app, in this order.
     */
    public static final String[] configurationClasses = new String[]{"org.mortbay.ijetty.webapp.AndroidWebInfConfiguration", "org.eclipse.jetty.webapp.WebXmlConfiguration",
            "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.webapp.TagLibConfiguration"};

    /**
     * This is static, so it reflects the last start or stop of any instance of the service.
     */
    private static boolean running = false;
    private SharedPreferences preferences;
    private Server server;
    private PackageInfo packageInfo;
    private PowerManager.WakeLock wakeLock;
    private final IBinder binder = new JettyBinder(this);
    private Handler handler = new ServiceHandler(this);
    private ContextHandlerCollection contextHandlers;
    private int webPort;
    private int sslPort;
    private boolean useNio;
    private boolean useSsl;

    /**
     * 生成或重置访问密码
     *
     * @param prefs 为null时使用默认配置
     * @param endis 5 重置为"0", 其他值在未设置密码时生成新密码
     * @return String 新密码, 未生成时为"0"
     */
    private String generatePassword(SharedPreferences prefs, int endis) {
        String newpwd;
        if (null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // A value of 5 always clears the password to "0", whatever is stored. The server-stop path
        // uses this.
        if (endis == 5) {
            SharedPreferences.Editor edit = prefs.edit();
            newpwd = "0";
            edit.putString("iepassword", newpwd);
            edit.commit();
            Log.d("IServer", "iepassword, reset_pwd=" + "0");
            return newpwd;
        }

        // This is a four-digit code with zero padding. For example, nextInt returns 42 and the
        // code becomes "0042". It is only stored when the saved value is "0" (no password yet), so
        // an existing password survives a restart.
        newpwd = String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
        if ("0".equalsIgnoreCase(prefs.getString("iepassword", "0"))) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("iepassword", newpwd);
            edit.commit();
            Log.d("IServer", "iepassword, new password generated");
        } else {
            // The caller gets "0" when a password already exists, not the stored password.
            newpwd = "0";
        }
        return newpwd;
    }

    final void showForegroundNotification() {
        NotifyUtil.show(this, R.string.app_name);
        Intent notificationIntent = new Intent(this, SpiritActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The single-top and clear-top flags make a tap bring back the existing SpiritActivity
        // instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        CharSequence contentText = getText(R.string.jetty_running);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("ijetty", getText(R.string.jetty_info), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "ijetty").setSmallIcon(R.drawable.b_icon)
                .setTicker(contentText).setWhen(System.currentTimeMillis()).setOngoing(true)
                .setContentTitle(getText(R.string.jetty_info)).setContentText(contentText)
                .setContentIntent(contentIntent).build();
        // The notification id matches the one NotifyUtil was given above.
        startForeground(R.string.app_name, notification);
    }

    private void deleteTempFiles() {
        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File extPath = new File(extStorage);
        File[] flist = extPath.listFiles();
        // 外部存储不可用时没有可删除的文件
        if (flist == null) {
            return;
        }
        for (File file : flist) {
            if (!file.isFile() && file.getName().contains("jetty-0.0.0.0")) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    Log.e("IServer", "delAllTemFile,file=" + file);
                }
            }
        }
    }

    protected Server createServer() {
        return new Server();
    }

    protected void configureConnector() {
        // This and the other configure steps do nothing until createServer has set server.
        if (server != null) {
            SelectChannelConnector connector = new SelectChannelConnector();
            // Heap buffers are used instead of direct buffers.
            connector.setUseDirectBuffers(false);
            connector.setPort(webPort);
            // Unset on the phone: all interfaces. The tests and the run bind this machine only.
            connector.setHost(System.getProperty("ijetty.host"));
            server.addConnector(connector);
            Log.i("IServer", "_useNIO _ Configured " + SelectChannelConnector.class.getName());

            Log.d("IServer", "-------------------------------web_port " + webPort);
        }
    }

    protected void configureHandlers() {
        if (server != null) {
            HandlerCollection allHandlers = new HandlerCollection();

            //添加自定义Handler
            contextHandlers = new ContextHandlerCollection();
            JettyHandler jetty_handler = new JettyHandler();
            // The context handlers come first, so deployed web apps get requests before
            // JettyHandler.
            allHandlers.setHandlers(new org.eclipse.jetty.server.Handler[]{contextHandlers, jetty_handler});
            server.setHandler(allHandlers);
        }
    }

    protected void deployWebapps() throws Exception {
        AndroidWebAppDeployer contextDeployer = new AndroidWebAppDeployer();
        AndroidContextDeployer staticDeployer = new AndroidContextDeployer();

        // Nothing is deployed unless SplashActivity.jettyHome exists. Each deployer is configured
        // only if its own subdirectory exists, but both are still added as beans.
        File sdDir = SplashActivity.jettyHome;

        if (sdDir.exists()) {
            if (new File(sdDir, "webapps").exists()) {
                contextDeployer.setWebAppDir(SplashActivity.jettyHome + "/webapps");
                contextDeployer.setDefaultsDescriptor(SplashActivity.jettyHome + "/etc/webdefault.xml");
                contextDeployer.setContexts(contextHandlers);
                contextDeployer.setAttribute("org.mortbay.ijetty.contentResolver", getContentResolver());
                contextDeployer.setAttribute("org.mortbay.ijetty.context", this);
                contextDeployer.setConfigurationClasses(configurationClasses);
                // Two web apps with the same context path are not both deployed.
                contextDeployer.setAllowDuplicates(false);
            }

            if (new File(sdDir, "contexts").exists()) {
                // The contexts directory is rescanned every 10 seconds while the server runs.
                staticDeployer.setScanInterval(10);
                staticDeployer.setConfigurationDir(SplashActivity.jettyHome + "/contexts");
                staticDeployer.setAttribute("org.mortbay.ijetty.contentResolver", getContentResolver());
                staticDeployer.setAttribute("org.mortbay.ijetty.context", this);
                staticDeployer.setContexts(contextHandlers);
            }
            if (server != null) {
                Log.i("IServer", "Adding context deployer: staticDeployer=" + staticDeployer);
                server.addBean(staticDeployer);
                Log.i("IServer", "Adding webapp deployer: contextDeployer=" + contextDeployer);
                server.addBean(contextDeployer);
            }
        }
        else
        {
            Log.e("IServer", "Not loading any webapps - none on Server.");
        }
    }

    protected void startJetty() throws Exception {
        // jetty.home has to be set before the server and deployers are built, because the
        // descriptor paths resolve against it.
        System.setProperty("jetty.home", SplashActivity.jettyHome.getAbsolutePath());
        System.setProperty("java.net.preferIPv6Addresses", "false");

        // The order matters. The connector and handlers have to exist before deployWebapps hands
        // contextHandlers to the deployers, and everything has to be added before start.
        server = createServer();
        configureConnector();
        configureHandlers();
        deployWebapps();
        server.start();
        running = true;

        // 4 is any value other than 5. It creates a password only if none is set.
        generatePassword(preferences, 4);
        deleteTempFiles();

        // packageInfo stays null if the lookup in onCreate failed. In that case this line throws
        // after the server is already running.
        HttpGenerator.setServerVersion("i-jetty " + packageInfo.versionName);
        }

    protected void stopJetty() throws Exception {
        try {
            Log.i("IServer", "Jetty stopping");
            // The password is only reset if stop succeeds. If stop throws, server stays non-null
            // and the exception goes to the caller.
            server.stop();
            Log.i("IServer", "Jetty server stopped");
            server = null;
            resources = null;
            running = false;
            generatePassword(preferences, 5);
        } finally {
            Log.i("IServer", "Finally stopped ");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        resources = this.getResources();
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            Log.e("IServer", "Unable to determine running jetty version");
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The wake lock is released before stopping, whether or not the server exists.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (server != null) {
                // Stopping is done on a separate thread, and the handler reports the result.
                new JettyStopThread(this, handler).start();
                return;
            }
            Log.i("IServer", "Jetty not running");
            NotifyUtil.show(this, R.string.jetty_not_running);
        } catch (Exception e) {
            Log.e("IServer", "Error stopping jetty", e);
            NotifyUtil.show(this, R.string.jetty_stoperror);
        }
    }

    @Override
    public void onLowMemory() {
        Log.i("IServer", "Low on memory");
        super.onLowMemory();
    }


    @Override
    public int onStartCommand(Intent in, int flags, int startId) {

        // A second start command never builds a new server. It only restarts one that was created
        // but has stopped.
        if (server != null) {
            NotifyUtil.show(this, R.string.jetty_already_running);
            if (!server.isStarted()) {
                try {
                    server.start();
                    running = true;
                } catch (Exception e) {
                    Log.d("Jetty", "server= " + server);
                }
            }
        } else {
            try {
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The ports and flags are fixed here, not read from preferences. Only webPort and
                // the nio path are used by configureConnector.
                webPort = 2012;
                useNio = true;
                useSsl = false;
                sslPort = 10000;

                Log.d("Jetty", "port = " + webPort);
                Log.d("Jetty", "pref use nio = " + useNio);
                Log.d("Jetty", "pref use ssl = " + useSsl);
                Log.d("Jetty", "pref ssl port = " + sslPort);

                PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running so the server can answer while the
                // screen is off. It is released in onDestroy.
                wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IJetty");
                wakeLock.acquire();
                new JettyStartThread(this, handler).start();
                super.onStart(in, startId);
            } catch (Exception e) {
                Log.e("IServer", "Error starting jetty", e);
                NotifyUtil.show(this, R.string.jetty_starterror);
            }
        }
        // Sticky means the system may recreate the service after killing it and call this again
        // with a null intent.
        return START_STICKY;
    }

}
