package cn.quavilix.phone.waiter;

import android.os.Handler;
import android.os.Message;

/**
 * Records a host that the listener heard from, on the main thread; obj is {ip, name}.
 */
public class ServiceHandler extends Handler {
    private final MutilCastService service;

    ServiceHandler(MutilCastService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        String[] host = (String[]) msg.obj;
        service.updateHost(host[0], host[1]);
    }
}
