package cc.obnolia.httpserver;

/** The form fields that come with an upload. */
final class UploadForm {
	String imei;
	String path;
	String mime;
	String size;
}
