package cc.obnolia.http.core;

/**
 * Request methods.
 */
public enum HttpMethod {
	GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH
}
