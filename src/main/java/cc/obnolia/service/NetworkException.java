package cc.obnolia.service;

/**
 * A failure to reach the remote side; one of the types handleNetworkError counts against its
 * retry budget.
 */
public final class NetworkException extends Exception {
}
