package cc.obnolia.service;

import cc.obnolia.httpserver.ConnectionListener;

import com.tendcloud.tenddata.TCAgent;

final class ConnectionCallbackAdapter implements ConnectionListener {

    final ServiceCommandHandler handler;

    private ConnectionCallbackAdapter(ServiceCommandHandler handler) {
        this.handler = handler;
    }

    ConnectionCallbackAdapter(ServiceCommandHandler handler, byte b) {
        this(handler);
    }

    @Override
    public final void onConnected() {
        handler.service.postMessage(MessageFactory.directOkMessage());
        handler.service.postMessage(MessageFactory.directChannelMessage(handler.connection.channelUrl()));
        handler.service.postMessage(MessageFactory.directUploadMessage(handler.connection.uploadUrl()));
        handler.directConnect = true;
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException localInterruptedException) {
        }
        handler.receiver.sendMessage(new ServiceMessage(-1325400055));
        TCAgent.onEvent(handler.service, "DirectConnect");
    }
}
