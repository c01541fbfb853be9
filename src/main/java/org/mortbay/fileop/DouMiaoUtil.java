/*
 * Shared constants (a data directory path, fixed port numbers and a multicast group) plus a helper
 * that returns the first non-loopback address found on the device's network interfaces.
 */
package org.mortbay.fileop;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DouMiaoUtil{
    public static final String __JETTY_DIR_STRING = "/data/data/cc.obnolia/files/home";
    /**
     * Fixed port numbers. The default and "other" ports for FTP are equal, and so are the two web
     * ports.
     */
    public static class ServerData
    {
        public static final int IP_CAMERA_LSN_PORT = 9999;
        public static final int FTP_DEFAULT_LSN_PORT = 2222;
        public static final int FTP_OTHER_LSN_PORT = 2222;
        public static final int WEB_DEFAULT_LSN_PORT = 2012;
        public static final int WEB_OTHER_LSN_PORT = 2012;

        public static final int MULTICAST_LSN_PORT = 5112;
        public static final String MULTICAST_GROUP_IP = "224.2.1.1";
        public static final int MULTICAST_REMOTE_SENDER_LSN_PORT = 9090;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first address that
     * is not loopback. That address can be IPv6 or link-local. Returns null when no such address
     * exists or when a SocketException occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP SocketException ", ex.toString());
        }
        return null;
    }
}
