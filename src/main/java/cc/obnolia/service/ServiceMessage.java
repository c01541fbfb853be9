/*
 * Pairs an int type code with an optional payload; broadcasts carry it in the "type" extra, and
 * the one-argument constructor leaves payload null.
 */
package cc.obnolia.service;

import java.io.Serializable;

public final class ServiceMessage implements Serializable {
    public ServiceMessage(int type) {
        this(type, null);
    }

    public ServiceMessage(int type, Object playload) {
        this.type = type;
        this.payload = playload;
    }

    private int type;
    private Object payload;

    public final int getType() {
        return type;
    }

    public final Object getPayload() {
        return payload;
    }
}
