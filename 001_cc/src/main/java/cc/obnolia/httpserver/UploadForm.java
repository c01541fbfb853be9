package cc.obnolia.httpserver;

/**
 * The plain fields of an upload form.
 */
final class UploadForm {
	String imei;
	String path;
	String mime;
	String size;
}
