package cn.quavilix.phone.waiter;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Listens for discovery probes "name,message" on the given address and port and answers each one.
 * The system property ijetty.host, when set, replaces the address the socket is bound to.
 */
public class MulticastListener implements Runnable {
    private final MutilCastService service;
    private final DatagramSocket socket;

    public MulticastListener(MutilCastService service, String address, int port) throws IOException {
        this.service = service;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(System.getProperty("ijetty.host", address), port));
        service.bcastSocket = socket;
        service.listenThread = new Thread(this, "MulticastListener");
        service.listenThread.start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                Log.d("Andou", "listener stopped, e=" + e);
                return;
            }
            String[] msg = new String(packet.getData(), 0, packet.getLength()).trim().split(",");
            String remoteIP = packet.getAddress().getHostAddress();
            String name = msg[0];
            String content = msg.length > 1 && !TextUtils.isEmpty(msg[1]) ? msg[1] : "online";
            service.handler.obtainMessage(0, new String[]{remoteIP, name}).sendToTarget();
            service.sendLocalIpToSender(remoteIP, name, content);
        }
    }

    public void stop() {
        socket.close();
    }
}
