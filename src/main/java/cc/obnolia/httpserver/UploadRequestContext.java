package cc.obnolia.httpserver;

import cc.obnolia.http.core.HttpSession;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.fileupload.RequestContext;

/** An upload request as commons-fileupload reads it. */
final class UploadRequestContext implements RequestContext {

	private final Map headers;
	private final HttpSession session;

	UploadRequestContext(WebServer server, Map headers, HttpSession session) {
		this.headers = headers;
		this.session = session;
	}

	@Override
	public String getCharacterEncoding() {
		return "UTF-8";
	}

	@Override
	public String getContentType() {
		return (String) headers.get("content-type");
	}

	@Override
	public int getContentLength() {
		String length = (String) headers.get("content-length");
		return length == null ? -1 : Integer.parseInt(length);
	}

	@Override
	public InputStream getInputStream() {
		return session.getInputStream();
	}
}
