package cc.obnolia.httpserver;

import java.util.HashMap;

/** MIME types by file extension (no dot, lower case). */
final class MimeTypeTable extends HashMap<String, String> {

	MimeTypeTable() {
		String[] table = {
				"html", "text/html", "htm", "text/html", "css", "text/css", "js", "application/javascript",
				"json", "application/json", "txt", "text/plain", "xml", "text/xml",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "webp", "image/webp", "ico", "image/x-icon", "svg", "image/svg+xml",
				"mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
				"mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "mkv", "video/x-matroska",
				"pdf", "application/pdf", "doc", "application/msword", "xls", "application/vnd.ms-excel",
				"ppt", "application/vnd.ms-powerpoint", "zip", "application/zip",
				"apk", "application/vnd.android.package-archive"};
		for (int i = 0; i < table.length; i += 2) {
			put(table[i], table[i + 1]);
		}
	}
}
