/*
 * Wraps a counted network failure raised while NetworkUtils.isOnline is false, keeping the
 * original as cause.
 */
package cc.obnolia.service;

public final class WorkingWithoutNetworkException extends Exception {

    public WorkingWithoutNetworkException() {
        super();
    }

    public WorkingWithoutNetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


}
