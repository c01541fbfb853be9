package cc.obnolia.service;

import cc.obnolia.httpserver.ConnectionListener;

import com.tendcloud.tenddata.TCAgent;

final class ConnectionCallbackAdapter implements ConnectionListener {

    final ServiceCommandHandler handler;

    ConnectionCallbackAdapter(ServiceCommandHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onConnected() {
        handler.service.postMessage(WebMessages.directOkMessage());
        handler.service.postMessage(WebMessages.directChannelMessage(handler.connection.channelUrl()));
        handler.service.postMessage(WebMessages.directUploadMessage(handler.connection.uploadUrl()));
        handler.directConnect = true;
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException localInterruptedException) {
        }
        handler.receiver.sendMessage(new ServiceMessage(-1325400055));
        TCAgent.onEvent(handler.service, "DirectConnect");
    }
}
