/*
 * Checked exception that NetworkService.handleNetworkError counts as a connection failure.
 */
package cc.obnolia.service;

public final class ConnectionException extends Exception {

    public ConnectionException() {
        super();
    }

    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
