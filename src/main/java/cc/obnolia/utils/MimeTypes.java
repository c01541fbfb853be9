/*
 * Maps lowercase file extensions, stored with their leading dot, to MIME type strings in a static
 * table filled once when the class loads. getMimeTypeOfFile rejects null and directories,
 * lowercases the name and passes it to getMimeType. getMimeType asks FileUtils2 for the extension
 * and looks it up, returning an empty string on a miss. isNonMediaFile uses the same lookup and
 * treats any name whose type is not image, video or audio, including unknown ones, as a non-media
 * file.
 */
package cc.obnolia.utils;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MimeTypes {
    /**
     * A map of file extensions to mime types.
     */
    public static final Map MIME_TYPES = new HashMap();

    static {

        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".bmp", "image/bmp");
        MIME_TYPES.put(".wbmp", "image/wbmp");

        MIME_TYPES.put(".mp3", "audio/mp3");
        MIME_TYPES.put(".wav", "audio/wav");

        MIME_TYPES.put(".ogg", "audio/x-ogg");
        MIME_TYPES.put(".mid", "audio/mid");
        MIME_TYPES.put(".midi", "audio/midi");
        MIME_TYPES.put(".wma", "audio/wma");
        MIME_TYPES.put(".aac", "audio/aac");
        MIME_TYPES.put(".ra", "audio/ra");
        MIME_TYPES.put(".amr", "audio/amr");
        MIME_TYPES.put(".au", "audio/au");
        MIME_TYPES.put(".aiff", "audio/aiff");

        // HashMap.put replaces the earlier value, so ".ogg" resolves to audio/ogg, not
        // audio/x-ogg.
        MIME_TYPES.put(".ogg", "audio/ogg");
        MIME_TYPES.put(".ogm", "audio/ogm");
        MIME_TYPES.put(".m4a", "audio/m4a");
        MIME_TYPES.put(".f4a", "audio/f4a");
        MIME_TYPES.put(".flac", "audio/flac");
        MIME_TYPES.put(".ape", "audio/x-ape");

        MIME_TYPES.put(".mpeg", "video/mpeg");
        MIME_TYPES.put(".rm", "video/rm");
        MIME_TYPES.put(".rmvb", "video/rmvb");
        MIME_TYPES.put(".avi", "video/avi");
        MIME_TYPES.put(".wmv", "video/wmv");
        MIME_TYPES.put(".mp4", "video/mp4");
        MIME_TYPES.put(".3gp", "video/3gp");
        MIME_TYPES.put(".m4v", "video/m4v");
        MIME_TYPES.put(".flv", "video/flv");
        MIME_TYPES.put(".fla", "video/fla");
        MIME_TYPES.put(".f4v", "video/f4v");
        MIME_TYPES.put(".mov", "video/mov");
        MIME_TYPES.put(".mpg", "video/mpg");
        MIME_TYPES.put(".asf", "video/asf");
        MIME_TYPES.put(".rv", "video/rv");
        MIME_TYPES.put(".mkv", "video/x-matroska");

        MIME_TYPES.put(".jar", "application/java-archive");
        MIME_TYPES.put(".jad", "text/vnd.sun.j2me.app-descriptor");
        MIME_TYPES.put(".htm", "text/html");
        MIME_TYPES.put(".html", "text/html");
        MIME_TYPES.put(".php", "text/php");
        MIME_TYPES.put(".txt", "text/plain");
        MIME_TYPES.put(".csv", "text/csv");
        MIME_TYPES.put(".xml", "text/xml");
        MIME_TYPES.put(".vcf", "contacts/vcf");
        MIME_TYPES.put(".apk", "application/vnd.android.package-archive");
        MIME_TYPES.put(".lca", "application/vnd.android.package-archive");
        MIME_TYPES.put(".doc", "application/msword");
        // The newer Office extensions reuse the older types, so .docx, .pptx and .xlsx resolve
        // exactly as .doc, .ppt and .xls.
        MIME_TYPES.put(".docx", "application/msword");
        MIME_TYPES.put(".ppt", "application/mspowerpoint");
        MIME_TYPES.put(".pptx", "application/mspowerpoint");
        MIME_TYPES.put(".xls", "application/msexcel");
        MIME_TYPES.put(".xlsx", "application/msexcel");
        MIME_TYPES.put(".pdf", "application/pdf");
        MIME_TYPES.put(".epub", "application/epub+zip");
        MIME_TYPES.put(".zip", "compressor/zip");
        MIME_TYPES.put(".rar", "compressor/rar");
        MIME_TYPES.put(".gz", "application/gzip");
        MIME_TYPES.put(".ics", "ics/calendar");
        MIME_TYPES.put(".p12", "application/x-pkcs12");
        MIME_TYPES.put(".cer", "application/x-x509-ca-cert");
        MIME_TYPES.put(".crt", "application/x-x509-ca-cert");
    }

    /**
     * Returns null, not an empty string, for a null file or a directory, so callers must handle
     * both null and the empty result that getMimeType gives for unknown extensions.
     */
    public static String getMimeTypeOfFile(File file) {
        if (file == null) {
            Log.e("MimeParser", "file is invalid in getMimeTypeOfFile");
            return null;
        }
        if (file.isDirectory()) {
            Log.i("MimeParser", "can not get mimetype for a folder");
            return null;
        }
        // Lowercasing here lets "Photo.JPG" match the ".jpg" key, and getMimeType itself does no
        // case folding.
        return getMimeType(file.getName().toLowerCase());
    }

    /**
     * Returns the MIME type for the specified file.
     *
     * @param filename the name of the file
     * @return the MIME type of the file, or an empty string if unknown
     */
    public static String getMimeType(final String filename) {
        final String ext = FileUtils2.getExtension(filename);
        // The containsKey check guards the cast, and a miss yields "" rather than null.
        return (MIME_TYPES.containsKey(ext)) ? (String) MIME_TYPES.get(ext) : "";
    }

    public static boolean isNonMediaFile(String filename) {
        final String ext = FileUtils2.getExtension(filename);
        // Example: "song.mp3" maps to audio/mp3 and returns false, while "notes.txt" maps to
        // text/plain and returns true.
        if (MIME_TYPES.containsKey(ext)) {
            String mimetype = (String) MIME_TYPES.get(ext);
            return (mimetype.startsWith("image/") || mimetype.startsWith("video/")
                    || mimetype.startsWith("audio/")) ? false : true;
        }
        // Extensions absent from the table count as non-media too.
        return true;
    }
}
