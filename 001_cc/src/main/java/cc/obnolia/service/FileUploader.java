package cc.obnolia.service;

import java.util.Map;

import org.apache.http.protocol.HttpContext;

/**
 * Uploads one file to the cloud relay. Only its shape is here so that the service builds; the
 * upload itself is the cloud-relay work.
 */
final class FileUploader implements Runnable {
	final NetworkService service;
	final HttpContext httpContext;
	final String deviceId;
	final String[] urls;
	final Map fileInfo;

	FileUploader(NetworkService service, HttpContext httpContext, String deviceId, String[] urls, Map fileInfo) {
		this.service = service;
		this.httpContext = httpContext;
		this.deviceId = deviceId;
		this.urls = urls;
		this.fileInfo = fileInfo;
	}

	@Override
	public void run() {
	}
}
