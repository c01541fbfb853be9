package cc.obnolia.httpserver;

import java.util.HashMap;

/**
 * File extension (no dot, lower case) to MIME type, for the files the web server sends.
 */
final class MimeTypeTable extends HashMap<String, String> {
	MimeTypeTable() {
		String[] pairs = {"html", "text/html", "htm", "text/html", "css", "text/css",
				"js", "application/javascript", "json", "application/json", "txt", "text/plain",
				"xml", "text/xml", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
				"gif", "image/gif", "ico", "image/x-icon", "svg", "image/svg+xml",
				"mp3", "audio/mpeg", "mp4", "video/mp4", "pdf", "application/pdf",
				"apk", "application/vnd.android.package-archive", "zip", "application/zip"};
		for (int i = 0; i < pairs.length; i += 2) {
			put(pairs[i], pairs[i + 1]);
		}
	}
}
