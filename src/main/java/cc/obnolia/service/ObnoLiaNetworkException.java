/*
 * Wraps a counted network failure raised while online, keeping the original exception as cause.
 */
package cc.obnolia.service;

public final class ObnoLiaNetworkException extends Exception {

    public ObnoLiaNetworkException() {
        super();
    }

    public ObnoLiaNetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


}
