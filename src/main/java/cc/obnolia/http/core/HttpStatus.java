package cc.obnolia.http.core;

import fi.iki.elonen.NanoHTTPD;

public enum HttpStatus implements NanoHTTPD.Response.IStatus {
	OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), REDIRECT(301, "Moved Permanently"),
	NOT_MODIFIED(304, "Not Modified"), BAD_REQUEST(400, "Bad Request"), FORBIDDEN(403, "Forbidden"),
	NOT_FOUND(404, "Not Found"), RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
	INTERNAL_ERROR(500, "Internal Server Error");

	private final int code;
	private final String text;

	HttpStatus(int code, String text) {
		this.code = code;
		this.text = text;
	}

	@Override
	public String getDescription() {
		return code + " " + text;
	}

	@Override
	public int getRequestStatus() {
		return code;
	}
}
