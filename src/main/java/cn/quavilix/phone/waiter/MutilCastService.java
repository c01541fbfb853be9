/*
 * An Android service that, when started, takes a Wi‑Fi multicast lock and creates a
 * MulticastListener bound to the broadcast address on port 6969. On later starts it may restart
 * the listener's thread instead of creating a new listener. It keeps a set of online hosts as
 * "ip,name" strings, and can send UDP datagrams on port 9090 both to a remote sender and to this
 * device's own address. onDestroy reports "offline", stops the listener, releases the lock and
 * drops the host set, in that order.
 */
package cn.quavilix.phone.waiter;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import cn.quavilix.phone.util.DeviceUtil;
import cn.quavilix.phone.util.StatusReporter;

public class MutilCastService extends Service {

    Handler handler = new ServiceHandler(MutilCastService.this);

    /**
     * Raw set of "ip,name" strings, with one entry per IP as long as entries are only added
     * through updateHost. onDestroy sets it to null when it is non-empty, and updateHost rebuilds
     * it.
     */
    private Set onlineHosts = new HashSet();
    boolean running = false;
    /**
     * Neither the thread nor the socket is assigned in this class; onStart reads them only on a
     * repeat start, when a listener already exists.
     */
    public Thread listenThread = null;
    public DatagramSocket bcastSocket;
    private MulticastListener multicastListener;
    private WifiManager wifiManager;
    /**
     * Acquired in onStart and released and nulled in onDestroy.
     */
    private WifiManager.MulticastLock multicastLock;

    final void updateHost(final String remoteIP, String name) {
        // The set is null after onDestroy has cleared a non-empty set.
        if (onlineHosts == null) {
            onlineHosts = new HashSet();
        } else {
            for (final Iterator i = onlineHosts.iterator(); i.hasNext(); ) {
                final String host = (String) i.next();
                if (!TextUtils.isEmpty(host)) {
                    // The text before the first comma is the IP, so commas inside a name do not
                    // affect the match.
                    final String IP = (String) host.split(",")[0];
                    if (IP.equals(remoteIP))
                        i.remove();
                }
            }
        }
        // A null or empty name falls back to a label that embeds the remote IP.
        if (TextUtils.isEmpty(name))
            name = "精灵(" + remoteIP + ")";
        onlineHosts.add(remoteIP + "," + name);
    }

    /**
     * Sends up to two UDP datagrams from one unbound socket, both to port 9090. Only for "online"
     * does it first send "MODEL,localIP,online" to remoteIP. In every case it then sends
     * "clientName,remoteIP,content" to this device's own IP. An IOException is logged and not
     * rethrown.
     */
    final void sendLocalIpToSender(final String remoteIP, final String mClientName,
                                   final String backMsgContent) {
        try {
            final String localIP = DeviceUtil.getLocalIp(this);
            final DatagramSocket socket = new DatagramSocket();

            DatagramPacket packet = null;
            // Comparing from the literal side keeps a null backMsgContent from throwing here.
            if ("online".equals(backMsgContent)) {

                String deviceName = Build.MODEL;

                final String backMsg = deviceName + "," + localIP + "," + backMsgContent;
                Log.d("MutilCastService",
                        "-@ andou-multi-service-server , sengLocalIPtoSender(),backMsg=" + backMsg
                                + ",remoteIP=" + remoteIP + ",port=9090");

                byte[] buf = backMsg.getBytes();
                InetAddress address = InetAddress.getByName(remoteIP);
                packet = new DatagramPacket(buf, buf.length, address, 9090);
                socket.send(packet);
            }

            InetAddress address = InetAddress.getByName(localIP);
            byte[] buf = (mClientName + "," + remoteIP + "," + backMsgContent).getBytes();

            // When the reply was sent, the same packet object is re-aimed at the local address
            // with new data, and its port stays 9090.
            if (packet == null) {
                packet = new DatagramPacket(buf, buf.length, address, 9090);
            } else {
                packet.setAddress(address);
                packet.setData(buf);
                packet.setLength(buf.length);
            }

            socket.send(packet);
            Log.d("MutilCastService",
                    "-@ andou-multi-service-server , sengLocalIPtoSender() send packet=" + packet);
            socket.close();
        } catch (final IOException e) {
            Log.e("Andou", "sengLocalIPtoSender,e=" + e);
        }

    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("Andou", "@-multi-service-stopping!");
        StatusReporter.reportStatus(MutilCastService.this, "offline");

        if (multicastListener != null) {
            multicastListener.stop();
        }
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }

        // Only a non-empty set is cleared and nulled; an empty set is kept as it is.
        if (onlineHosts != null && onlineHosts.size() != 0) {
            onlineHosts.clear();
            onlineHosts = null;
        }

        Log.d("Andou", "@@@-multi-service stopped!!!");
    }

    /**
     * Each call acquires the multicast lock. The first call creates the listener; later calls only
     * try to restart listenThread, and only if it is no longer alive.
     */
    @Override
    public void onStart(Intent intent, int start_id) {
        super.onStart(intent, start_id);

        Log.d("Andou", "@-multi-service-starting!");

        // getSystemService may return null, in which case no lock is taken.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("myAndouLock");
            multicastLock.acquire();
        }
        try {

            if (multicastListener == null) {

                // The MulticastListener constructor must be declared to throw IOException, since
                // that is the only checked exception this try block catches.
                multicastListener = new MulticastListener(MutilCastService.this,
                        "255.255.255.255", 6969);

            } else {
                if (bcastSocket != null && listenThread != null) {

                    if (!listenThread.isAlive()) {

                        listenThread.start();

                    } else {
                        Log.e("Andou",
                                "-@ andou-multi-service-server is = mp.bcastListen.isAlive()");

                    }
                } else {
                    Log.e("Andou", "-@ andou-multi-service Exception! ");
                }
            }
            Log.d("Andou", "@@@-multi-service-started!!!");

        } catch (final IOException e) {
            Log.e("Andou", "multi-service.onStart.e= " + e);
        }
    }


    /**
     * Only logs. The lock is still null here because it is first taken in onStart.
     */
    @Override
    public void onCreate() {
        Log.d("MutilCastService", "onCreate(),mcLock=" + multicastLock);
    }
}
