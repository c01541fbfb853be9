/*
 * Builds the JSON text strings sent to a connected web client, and turns incoming request maps
 * into ServiceMessage objects. Most public builders collect "key":value pairs with
 * appendJsonField, which escapes strings through quoteJsonString. They join those pairs with
 * hand-placed commas and pass the body to envelopeMessage, which wraps it as
 * {"type":...,"data":...,"datetime":millis}. List builders first render their rows through
 * mapListJson or fileItemListJson and insert that bracketed text raw. requestFromMap goes the
 * other way, picking a ServiceMessage code from a parsed message's "type" string. The only shared
 * state is the static tagRules list, filled once at class load and read by getPhotoTagForPath.
 */
package cc.obnolia.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.document.DocumentInfo;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.utils.DateFormatter;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.utils.MimeTypes;

import com.alibaba.fastjson.JSON;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Json消息
 * 
 */
public final class WebMessages {

	/**
	 * Ordered rules for getPhotoTagForPath. Each ChannelMessage pairs a match text with a mode in
	 * index (1 means the file name starts with the text, any other value means the path contains
	 * it) and a type that selects a photo_tag string. Matching stops at the first hit, so
	 * insertion order decides which tag wins when several rules match.
	 */
	public static List tagRules = new ArrayList();
	static {
		// Runs once at class load and adds five rules with types 1 to 5. Three of them use mode 1
		// (file name prefix) and two use mode 2 (path substring).
		ChannelMessage cm = new ChannelMessage();
		cm.type = 1;
		cm.index = 1;
		cm.text = "xj2014_";
		tagRules.add(cm);

		cm = new ChannelMessage();
		cm.type = 2;
		cm.index = 1;
		cm.text = "MYXJ_";
		tagRules.add(cm);

		cm = new ChannelMessage();
		cm.type = 3;
		cm.index = 2;
		cm.text = "MomanCamera";
		tagRules.add(cm);

		cm = new ChannelMessage();
		cm.type = 4;
		cm.index = 1;
		cm.text = "C360_";
		tagRules.add(cm);

		cm = new ChannelMessage();
		cm.type = 5;
		cm.index = 2;
		cm.text = "photowonder";
		tagRules.add(cm);
	}

	/**
	 * With isData true and empty data the envelope carries "data":{}, giving
	 * {"type":"directOK","data":{},"datetime":<millis>}.
	 */
	public static String directOkMessage()  {
		return envelopeMessage("directOK", "", true);
	}

	/**
	 * The body has the fields status, path and type, in that order. status is an int, so
	 * appendJsonField writes it unquoted; path and type are quoted strings.
	 */
	public static String sendImageFileMessage(int status, String type, String path)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("status", status, false, false, builder);
        builder.append(",");
		appendJsonField("path", path, false, false, builder);
        builder.append(",");
		appendJsonField("type", type, false, false, builder);
		return envelopeMessage("fileOperateStatus", builder.toString(), true);
	}

	/**
	 * Each StorageHelper value is not a Number, so it is written through toString and quoting; a
	 * null value becomes "".
	 */
	public static String phoneConnectedMessage(Context context) {
		StringBuilder builder = new StringBuilder();
		appendJsonField("channel", StorageHelper.getChannelId(context), false, false, builder);
		builder.append(",");
		appendJsonField("uploadpath", StorageHelper.getUploadDir(context), false, false, builder);
		builder.append(",");
		appendJsonField("language", StorageHelper.getLocaleTag(), false, false, builder);
		return envelopeMessage("phoneConnected", builder.toString(), true);
	}

	/**
	 * Maps rule types 1 to 5 to the matching photo_tag string resource; any other type yields an
	 * empty string.
	 */
	private static String getPhotoTag(Context context, int type) {
		switch (type) {
		case 1:
			return context.getString(R.string.photo_tag1);
		case 2:
			return context.getString(R.string.photo_tag2);
		case 3:
			return context.getString(R.string.photo_tag3);
		case 4:
			return context.getString(R.string.photo_tag4);
		case 5:
			return context.getString(R.string.photo_tag5);
		default:
			return "";
		}
	}

	/**
	 * Walks tagRules in order. Mode-1 rules compare against the bare file name from
	 * FileUtils2.getFileName, and all other rules search the whole path with contains. Example: a
	 * mode-2 rule with text T matches "/x/T/y.jpg" even though the name "y.jpg" does not start
	 * with T. Returns "" when no rule matches.
	 */
	public static String getPhotoTagForPath(Context context, String path) {
		for (ChannelMessage pm : (List<ChannelMessage>) tagRules) {
			if (pm.index == 1) {
				if (FileUtils2.getFileName(path).startsWith(pm.text)) {
					return getPhotoTag(context, pm.type);
				}
			} else {
				if (path.contains(pm.text)) {
					return getPhotoTag(context, pm.type);
				}
			}
		}
		return "";
	}

	/**
	 * Returns only the comma-separated fields, without surrounding braces; fileItemListJson adds
	 * the {} around each entry. A null file gives "".
	 */
	public static String fileItemJson(DocumentInfo file)  {
		StringBuilder builder = new StringBuilder();
        if (file == null) {
            return "";
        }
		appendJsonField("name", file.name, false, false, builder);
        builder.append(",");
		appendJsonField("size", file.size, false, false, builder);
        builder.append(",");
		appendJsonField("type", file.extension, false, false, builder);
        builder.append(",");
		appendJsonField("time", FileUtils2.formatTime(file.modified), false, false, builder);
        builder.append(",");
		appendJsonField("path", file.path, false, false, builder);
		return builder.toString();
	}

	/**
	 * Builds an "ack" message for file number i. Image-only fields are added when the item is one
	 * of the two mime-checked types and its mime type starts with "image/", or when the item has
	 * the third listed type. After that come fileType, path and file.
	 */
	public static String ackFileIndexMessage(HistoryItem item, int i)  {
		StringBuilder builder = new StringBuilder();
        String path = item.path;
		String mimeType = "";
        // For every other type mimeType stays "", so the image check below can then pass only
        // through the third type.
        if (item.type == -1073217520 || item.type == -1073217519) {
            mimeType = MimeTypes.getMimeTypeOfFile(new File(item.path));
        }
        if ((TextUtils.isEmpty(mimeType) == false && mimeType.startsWith("image/"))
                || item.type == -1073217536) {
            File file = new File(item.path);
            String folder = file.getParent();
            // Keeps only the last segment of the parent directory. Example:
            // "/sdcard/DCIM/Camera/a.jpg" has parent "/sdcard/DCIM/Camera", which gives "Camera".
            // With no "/" in the parent, lastIndexOf returns -1 and the whole string is kept.
            folder = folder.substring(folder.lastIndexOf("/") + 1);
            boolean isCamera = false;
            // isCamera becomes true when the folder name equals, ignoring case, any entry of
            // StorageHelper.mediaFolderNames.
            for (String f : StorageHelper.mediaFolderNames) {
                if (folder.equalsIgnoreCase(f)) {
                    isCamera = true;
                    break;
                }
            }
            // A Boolean is not a Number, so appendJsonField writes isCamera quoted, as "true" or
            // "false".
            appendJsonField("isCamera", isCamera, false, false, builder);
            builder.append(",");
            appendJsonField("directory", folder, false, false, builder);
            builder.append(",");
        }
        appendJsonField("fileType", HistoryItem.typeName(item.type), false, false, builder);
        builder.append(",");
		appendJsonField("path", path, false, false, builder);
        builder.append(",");
		appendJsonField("file", i, false, false, builder);
		return envelopeMessage("ack", builder.toString(), true);
	}

	/**
	 * Builds the same image fields as ackFileIndexMessage, then chooses fileType from the path's
	 * source, and finally adds a file field built from md5.
	 */
	public static String ackFileResultMessage(HistoryItem item, String md5)  {
		StringBuilder builder = new StringBuilder();
        String path = item.path;
		String mimeType = "";
        if (item.type == -1073217520 || item.type == -1073217519) {
            mimeType = MimeTypes.getMimeTypeOfFile(new File(item.path));
        }
        if ((TextUtils.isEmpty(mimeType) == false && mimeType.startsWith("image/"))
                || item.type == -1073217536) {
            File file = new File(item.path);
            String folder = file.getParent();
            folder = folder.substring(folder.lastIndexOf("/") + 1);
            boolean isCamera = false;
            for (String f : StorageHelper.mediaFolderNames) {
                if (folder.equalsIgnoreCase(f)) {
                    isCamera = true;
                    break;
                }
            }
            appendJsonField("isCamera", isCamera, false, false, builder);
            builder.append(",");
            appendJsonField("directory", folder, false, false, builder);
            builder.append(",");
        }
        // Four fixed remote prefixes are checked in order and each one yields a fixed source
        // label. The last one is matched by contains anywhere in the path, not only at the start.
        // Every other path falls back to HistoryItem.typeName.
        if (path.startsWith("http://img2.androidesk.com/")) {
            appendJsonField("fileType", "androidesk", false, false, builder);
        } else if (path.startsWith("http://www.3dbizhi.com/")) {
            appendJsonField("fileType", "3dbizhi", false, false, builder);
        } else if (path.startsWith("http://player.pc.duomi.com/")) {
            appendJsonField("fileType", "duomi", false, false, builder);
        } else if (path.contains("open.kugou.com/")) {
            appendJsonField("fileType", "kugou", false, false, builder);
        } else {
            appendJsonField("fileType", HistoryItem.typeName(item.type), false, false, builder);
        }
        builder.append(",");
		appendJsonField("path", path, false, false, builder);
        builder.append(",");
		// The value "-1" is sent as the quoted string "-1". Any other md5 is wrapped in braces and
		// inserted raw, so it must be object member text: "\"a\":1" gives "file":{"a":1}.
		if (md5.equalsIgnoreCase("-1")) {
			appendJsonField("file", md5, false, false, builder);
		} else {
			appendJsonField("file", "{" + md5 + "}", true, false, builder);
		}
		return envelopeMessage("ack", builder.toString(), true);
	}

	/**
	 * Builds a raw JSON array as data; isData is false, so the envelope adds no braces. Each reply
	 * becomes {type, content, time}, with type 1 for a DevReply and 0 for any other reply. A null
	 * or empty reply list gives "data":[]. c must be non-null.
	 */
	public static String feedbackListMessage(Conversation c)  {
		StringBuilder builder = new StringBuilder();
        builder.append("[");
        List<Reply> replys = c.getReplyList();
        if (replys != null && replys.size() > 0) {
            int i = 0;
            for (Reply r : replys) {
                builder.append("{");
                i++;
                if (r instanceof DevReply) {
                    appendJsonField("type", 1, false, false, builder);
                } else {
                    appendJsonField("type", 0, false, false, builder);
                }
                builder.append(",");
                appendJsonField("content", r.getContent(), false, false, builder);
                builder.append(",");
                appendJsonField("time", DateFormatter.format2(r.getDatetime().getTime()), false, false, builder);
                builder.append("}");
                // The counter puts commas only between elements: with three replies a comma
                // follows the first and the second but not the third.
                if (i < replys.size()) {
                    builder.append(",");
                }
            }
        }
        builder.append("]");
        return envelopeMessage("feedbackList", builder.toString(), false);
    }

	/**
	 * Returns everything before the first "/invite", or "" when there is none. Example:
	 * "a/b/invite/c" gives "a/b". A path segment such as "/invitex" also matches. inviteUrl must
	 * be non-null.
	 */
	public static String stripInvitePath(String inviteUrl) {
		String url = "";
		if(inviteUrl.contains("/invite")==false){
			return "";
		}
		url = inviteUrl.substring(0, inviteUrl.indexOf("/invite"));
		return url;
	}

	/**
	 * fileNames is wrapped in braces and inserted raw, so it must already be JSON object member
	 * text rather than a plain name.
	 */
	public static String sendImageFileMessage(String path, int effect, String fileNames)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("path", path, false, false, builder);
        builder.append(",");
		appendJsonField("fileType", "image", false, false, builder);
        builder.append(",");
		appendJsonField("effect", effect, false, false, builder);
        builder.append(",");
		appendJsonField("file", "{" + fileNames + "}", true, false, builder);
		return envelopeMessage("sendFile", builder.toString(), true);
	}

	/**
	 * type is fixed at 0, the same code feedbackListMessage gives non-developer replies.
	 */
	public static String feedbackMessage(String content, String time)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("type", 0, false, false, builder);
        builder.append(",");
		appendJsonField("content", content, false, false, builder);
        builder.append(",");
		appendJsonField("time", time, false, false, builder);
		return envelopeMessage("feedback", builder.toString(), true);
	}

	/**
	 * effect is fixed at 4. width and height are ints and so are written unquoted. The key is
	 * spelled "oritation", the same as in sendVideoMessage.
	 */
	public static String sendImageSizeMessage(String path, String orientation, int width, int height)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("path", path, false, false, builder);
        builder.append(",");
		appendJsonField("fileType", "image", false, false, builder);
        builder.append(",");
		appendJsonField("effect", 4, false, false, builder);
        builder.append(",");
		appendJsonField("oritation", orientation, false, false, builder);
        builder.append(",");
		appendJsonField("width", width, false, false, builder);
        builder.append(",");
		appendJsonField("height", height, false, false, builder);
		return envelopeMessage("sendFile", builder.toString(), true);
	}

	/**
	 * effect is fixed at 0, and the artist goes out under the key "author".
	 */
	public static String sendMusicMessage(String path, String name, String artist)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("path", path, false, false, builder);
        builder.append(",");
		appendJsonField("fileType", "music", false, false, builder);
        builder.append(",");
		appendJsonField("effect", 0, false, false, builder);
        builder.append(",");
		appendJsonField("name", name, false, false, builder);
        builder.append(",");
		appendJsonField("author", artist, false, false, builder);
		return envelopeMessage("sendFile", builder.toString(), true);
	}

	/**
	 * duration is a String, so "time" is written quoted, not as a number.
	 */
	public static String notificationTipMessage(String icon, String title, String text, String duration)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("icon", icon, false, false, builder);
        builder.append(",");
		appendJsonField("title", title, false, false, builder);
        builder.append(",");
		appendJsonField("body", text, false, false, builder);
        builder.append(",");
		appendJsonField("time", duration, false, false, builder);
		return envelopeMessage("notificationTip", builder.toString(), true);
	}

	/**
	 * All nine values are strings and are quoted. deviceType goes under "type" inside data, which
	 * is separate from the envelope's own "type".
	 */
	public static String phoneInfoMessage(String Imei, String name, String deviceType, String os, String rom, String sdcard,
                                          String network, String channel, String language)  {
		StringBuilder builder = new StringBuilder();
		appendJsonField("imei", Imei, false, false, builder);
        builder.append(",");
		appendJsonField("name", name, false, false, builder);
        builder.append(",");
		appendJsonField("type", deviceType, false, false, builder);
        builder.append(",");
		appendJsonField("system", os, false, false, builder);
        builder.append(",");
		appendJsonField("rom", rom, false, false, builder);
        builder.append(",");
		appendJsonField("sdcard", sdcard, false, false, builder);
        builder.append(",");
		appendJsonField("connect", network, false, false, builder);
        builder.append(",");
		appendJsonField("channel", channel, false, false, builder);
        builder.append(",");
		appendJsonField("language", language, false, false, builder);
		return envelopeMessage("phoneInfo", builder.toString(), true);
	}

	/**
	 * Wraps a body in the shared envelope. With isData true the body is put inside braces: ("ack",
	 * "\"a\":1", true) gives {"type":"ack","data":{"a":1},"datetime":<millis>}. With false it is
	 * inserted as-is, so data must already be a complete JSON value, such as an array or a number.
	 */
	private static String envelopeMessage(String type, String data, boolean isData)  {
		StringBuilder builder = new StringBuilder();
        builder.append("{").append(quoteJsonString("type")).append(":").append(quoteJsonString(type));
        builder.append(",").append(quoteJsonString("data"));
        if (isData) {
            builder.append(":{").append(data).append("},");
        } else {
            builder.append(":").append(data).append(",");
        }
        // datetime is the send time in milliseconds, written as a bare number.
        builder.append(quoteJsonString("datetime")).append(":").append(System.currentTimeMillis());
        builder.append("}");
        return builder.toString();
	}

	/**
	 * mapListJson returns "" for a null or empty list, which is written as "devices":"". Otherwise
	 * its bracketed array is inserted raw.
	 */
	public static String deviceStorageInfoMessage(List devices) {
		StringBuilder builder = new StringBuilder();
        String deviceJson = mapListJson(devices);
        if (TextUtils.isEmpty(deviceJson)) {
            appendJsonField("devices", deviceJson, false, false, builder);
        } else {
            appendJsonField("devices", deviceJson, true, false, builder);
        }
        return envelopeMessage("deviceStorageInfo", builder.toString(), true);
    }

	/**
	 * path always comes first, then files; files uses the same empty-string or raw-array rule as
	 * deviceStorageInfoMessage.
	 */
	public static String storageListMessage(List files, String path) {
		StringBuilder builder = new StringBuilder();
        String fileJson = mapListJson(files);
        appendJsonField("path", path, false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileJson)) {
            appendJsonField("files", fileJson, false, false, builder);
        } else {
            appendJsonField("files", fileJson, true, false, builder);
        }
        return envelopeMessage("storageList", builder.toString(), true);
    }

    /**
     * Turns a map into comma-joined "key":value pairs without braces. Keys are cast to String, so
     * a non-String key throws ClassCastException. Pair order follows the map's iteration order,
     * which a HashMap does not fix. A null or empty map gives "".
     */
    public static String mapToJsonFields(Map map)  {
		StringBuilder builder = new StringBuilder();
        if (map == null) {
            return "";
        }
        Set<String> keys = map.keySet();
        if (keys != null && keys.size() > 0) {
            int i = 0;
            for (String key : keys) {
                i++;
                // Values use appendJsonField's default mode: Numbers unquoted, other values quoted
                // through toString, and null as "".
                appendJsonField(key, map.get(key), false, false, builder);
                if (i < keys.size()) {
                    builder.append(",");
                }
            }
        } else {
            return "";
        }
		return builder.toString();
	}

    /**
     * data is a bare number: true gives "data":1 and false gives "data":0.
     */
    public static String introInfoMessage(boolean isIntroduced) {
        return envelopeMessage("introInfo", isIntroduced ? "1" : "0", false);
    }

    /**
     * size is boxed as a Long and so written unquoted. isFile is a String and so ends up quoted.
     * time is preformatted text from DateFormatter.format2.
     */
    public static Map fileEntryMap(String fileName, String path, String isFile, long size, long lastModified) {
        Map map = new HashMap();
        map.put("name", fileName);
        map.put("path", path);
        map.put("isFile", isFile);
        map.put("size", size);
        map.put("time", DateFormatter.format2(lastModified));
        return map;
    }

    /**
     * Appends "key":value. A Number is written raw whatever the flags. nativeData writes
     * toString() raw; otherwise the value is escaped and quoted. array wraps the result in [].
     * Examples: ("n", 5, ...) gives "n":5; ("f", "{},{}", true, true) gives "f":[{},{}]; a null
     * value gives "f":"" without array and "f":[] with it.
     */
    public static void appendJsonField(String key, Object value, boolean nativeData, boolean array,
                                        StringBuilder builder) {
        builder.append(quoteJsonString(key)).append(":");
        if (value instanceof Number) {
            builder.append(value);
        } else {
            // A null non-number value is written as an empty quoted string, or as [] with the
            // array flag.
            String val = array ? "" : "\"\"";
            if (value != null) {
                if (nativeData) {
                    val = value.toString();
                } else {
                    val = quoteJsonString(value.toString());
                }
            }
            if (array) {
                builder.append("[").append(val).append("]");
            } else {
                builder.append(val);
            }
        }

    }

	/**
	 * Maps the incoming "type" to a ServiceMessage code, and for most types passes map.get("data")
	 * along unchecked. A null map, an empty or unknown type, or a requestFileList with an unknown
	 * category all return null.
	 */
	public static ServiceMessage requestFromMap(Map map) {
        if (map == null) {
            return null;
        }
        ServiceMessage req = null;
		// "type" is cast to String, so a non-String value throws ClassCastException instead of
		// returning null.
		String type = (String) map.get("type");
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if ("o".equals(type)) {
            req = new ServiceMessage(-1610612736);
        } else if ("browserRefresh".equals(type)) {
            req = new ServiceMessage(-1610547195);
        } else if ("requestFileList".equals(type)) {
            // For this type "data" is read as a String category, and only five category values are
            // recognised.
            String category = (String) map.get("data");
            if ("image".equals(category)) {
                req = new ServiceMessage(-1610547200);
            } else  if ("music".equals(category)) {
                req = new ServiceMessage(-1610547199);
            } else  if ("document".equals(category)) {
                req = new ServiceMessage(-1610547198);
            } else  if ("video".equals(category)) {
                req = new ServiceMessage(-1610547197);
            } else  if ("gallery".equals(category)) {
                req = new ServiceMessage(-1610547196);
            }
        } else if ("requestFile".equals(type)) {
            req = new ServiceMessage(-1610481664, map.get("data"));
        } else if ("requestGalleryList".equals(type)) {
            req = new ServiceMessage(-1610481663, map.get("data"));
        } else if ("fileurl".equals(type)) {
            req = new ServiceMessage(-1610416128, map.get("data"));
        } else if ("sendFile".equals(type)) {
            req = new ServiceMessage(-1610350592, map.get("data"));
        } else if ("downloadFile".equals(type)) {
            req = new ServiceMessage(-1610416127, map.get("data"));
        } else if ("requestAPPList".equals(type)) {
            req = new ServiceMessage(-1610153984);
        } else if ("installApp".equals(type)) {
            req = new ServiceMessage(-1610153983, map.get("data"));
        } else if ("unInstallApp".equals(type)) {
            req = new ServiceMessage(-1610153982, map.get("data"));
        } else if ("requestFeedback".equals(type)) {
            req = new ServiceMessage(-1610088448);
        } else if ("feedback".equals(type)) {
            req = new ServiceMessage(-1610088447, map.get("data"));
        } else if ("getDeviceStorageInfo".equals(type)) {
            req = new ServiceMessage(-1610022912);
        } else if ("getStorageList".equals(type)) {
            req = new ServiceMessage(-1610022911, map.get("data"));
        } else if ("browserDisconnected".equals(type)) {
            req = new ServiceMessage(-1325400056);
        } else if ("deleteImage".equals(type)) {
            req = new ServiceMessage(-1610547194, map.get("data"));
        } else if ("deleteMusic".equals(type)) {
            req = new ServiceMessage(-1610547193, map.get("data"));
        } else if ("deleteDoc".equals(type)) {
            req = new ServiceMessage(-1610547192, map.get("data"));
        } else if ("deleteVideo".equals(type)) {
            req = new ServiceMessage(-1610547191, map.get("data"));
        } else if ("fileCreate".equals(type)) {
            req = new ServiceMessage(-1610022910, map.get("data"));
        } else if ("fileDelete".equals(type)) {
            req = new ServiceMessage(-1610022909, map.get("data"));
        } else if ("fileRename".equals(type)) {
            req = new ServiceMessage(-1610022908, map.get("data"));
        } else if ("fileCopy".equals(type)) {
            req = new ServiceMessage(-1610022907, map.get("data"));
        } else if ("screenShot".equals(type)) {
            req = new ServiceMessage(-1609564157, map.get("data"));
        } else if ("getZipFileList".equals(type)) {
            req = new ServiceMessage(-1609564156);
        } else if ("getBigFileList".equals(type)) {
            req = new ServiceMessage(-1609564155);
        } else if ("getAPKFileList".equals(type)) {
            req = new ServiceMessage(-1609564154);
        } else if ("getLastedFileList".equals(type)) {
            req = new ServiceMessage(-1609564141);
        } else if ("introInfo".equals(type)) {
            req = new ServiceMessage(-1610285039, map.get("data"));
        }
		return req;
	}

    /**
     * "1" is passed as a String, so the result is "isOpen":"1", quoted.
     */
    public static String screenShotOpenMessage() {
        StringBuilder builder = new StringBuilder();
        appendJsonField("isOpen", "1", false, false, builder);
        return envelopeMessage("screenShotIsOpen", builder.toString(), true);
    }

    /**
     * files must be comma-separated JSON objects without outer brackets, because the array flag
     * adds them: "{},{}" gives "files":[{},{}]. An empty files string is written as "files":"".
     */
    public static String galleryListMessage(String albumName, String files) {
       StringBuilder builder = new StringBuilder();
        appendJsonField("name", albumName, false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(files)) {
            appendJsonField("files", files, false, false, builder);
       } else {
            appendJsonField("files", files, true, true, builder);
        }
        return envelopeMessage("galleryList", builder.toString(), true);
    }

    /**
     * fileItemListJson already returns a bracketed array, so array stays false here, unlike the
     * string-based list builders.
     */
    public static String apkFileListMessage(List files) {
        StringBuilder builder = new StringBuilder();
        String fileJson = fileItemListJson(files);
        if (TextUtils.isEmpty(fileJson)) {
            appendJsonField("files", fileJson, false, false, builder);
        } else {
            appendJsonField("files", fileJson, true, false, builder);
        }
        return envelopeMessage("apkFileList", builder.toString(), true);
    }

	/**
	 * Unlike the other builders, this one goes through fastjson with no envelope and no datetime.
	 * status is sent as a string, "200" or "404".
	 */
	public static String statusResponseJson(boolean onPC) {
		Map<String, String> map =  new HashMap<String, String>();
		if (onPC) {
			map.put("status", "200");
			map.put("responseUrl", "/web/index.html");
		} else {
			map.put("status", "404");
			map.put("responseUrl", "");
		}
		return JSON.toJSONString(map);
	}

    /**
     * Keys and parameters do not line up one to one: persist is stored under "path" and time under
     * "isPlug".
     */
    public static Map plugEntryMap(String name, String persist, String time) {
        Map map =  new HashMap();
        map.put("name", name);
        map.put("path", persist);
        map.put("isPlug", time);
        return map;
    }

    /**
     * Matches "/short" anywhere in the string; channelUrl must be non-null.
     */
    public static boolean isShortUrl(String channelUrl) {
        return channelUrl.contains("/short");
    }

    public static String imageCloseMessage() {
        return envelopeMessage("imageclose", "", true);
    }

    /**
     * JSON.parseObject yields a fastjson JSONObject, which implements Map. The result is null when
     * the object has no channelUrl key, and a non-String value throws ClassCastException.
     */
    public static String parseChannelUrl(String jsonString) {
        Map map = (Map)JSON.parseObject(jsonString);
        return (String)map.get("channelUrl");
    }

    public static String fileUrlMessage(String path, String url) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("path", path, false, false, builder);
        builder.append(",");
        appendJsonField("url", url, false, false, builder);
        return envelopeMessage("fileurl", builder.toString(), true);
    }

    /**
     * Same layout as apkFileListMessage, under the envelope type "zipFileList".
     */
    public static String zipFileListMessage(List files) {
        StringBuilder builder = new StringBuilder();
        String fileJson = fileItemListJson(files);
        if (TextUtils.isEmpty(fileJson)) {
            appendJsonField("files", fileJson, false, false, builder);
        } else {
            appendJsonField("files", fileJson, true, false, builder);
        }
        return envelopeMessage("zipFileList", builder.toString(), true);
    }

    public static String phoneDisconnectedMessage() {
        return envelopeMessage("phoneDisconnected", "", true);
    }

    /**
     * data is a one-element JSON array holding fileName, inserted raw because isData is false.
     */
    public static String deleteImageMessage(String fileName) {
        return envelopeMessage("deleteImage", "[\"" + fileName + "\"]", false);
    }

    /**
     * Builds a "sendFile" message with effect fixed at 1. For a path to an existing file that does
     * not already start with "/ts", the file's modification time is put in front of the path, so
     * the sent path changes whenever the file does.
     */
    public static String sendFileEffectMessage(String fileType, String path) {
        StringBuilder builder = new StringBuilder();
        File file = new File(path);
        if(file.exists() && !path.startsWith("/ts")) {
            StringBuilder newpath = new StringBuilder();
            // Example: "/sdcard/a.mp3" last modified at 1700 becomes "/ts1700/sdcard/a.mp3".
            newpath.append("/ts").append(file.lastModified()).append(path);
            path = newpath.toString();
        }
        appendJsonField("path", path, false, false, builder);
        builder.append(",");
        appendJsonField("fileType", fileType, false, false, builder);
        builder.append(",");
        appendJsonField("effect", 1, false, false, builder);
        return envelopeMessage("sendFile", builder.toString(), true);
    }

    /**
     * Same layout as apkFileListMessage, under the envelope type "bigFileList".
     */
    public static String bigFileListMessage(List files) {
        StringBuilder builder = new StringBuilder();
        String fileJson = fileItemListJson(files);
        if (TextUtils.isEmpty(fileJson)) {
            appendJsonField("files", fileJson, false, false, builder);
        } else {
            appendJsonField("files", fileJson, true, false, builder);
        }
        return envelopeMessage("bigFileList", builder.toString(), true);
    }

    /**
     * A fixed literal with no data and no datetime, unlike the enveloped messages.
     */
    public static String switchChannelMessage() {
        return "{\"type\":\"switchChannel\"}";
    }

    /**
     * Example: fileNum "{\"a\":3}" gives "data":{"a":3}, because the value is not wrapped or
     * quoted.
     */
    public static String countInfoMessage(String fileNum) {
        // fileNum is inserted raw as data; counts not yet cached go out as an empty string.
        return envelopeMessage("countInfo", TextUtils.isEmpty(fileNum) ? "\"\"" : fileNum, false);
    }

    /**
     * effect is fixed at 0, and the orientation is sent under the key "oritation", as in
     * sendImageSizeMessage.
     */
    public static String sendVideoMessage(String path, String oritation)  {
        StringBuilder builder = new StringBuilder();
        appendJsonField("path", path, false, false, builder);
        builder.append(",");
        appendJsonField("fileType", "video", false, false, builder);
        builder.append(",");
        appendJsonField("effect", 0, false, false, builder);
        builder.append(",");
        appendJsonField("oritation", oritation, false, false, builder);
        return envelopeMessage("sendFile", builder.toString(), true);
    }

    /**
     * Same layout as apkFileListMessage, under the envelope type "lastedFileList".
     */
    public static String lastedFileListMessage(List files) {
        StringBuilder builder = new StringBuilder();
        String fileJson = fileItemListJson(files);
        if (TextUtils.isEmpty(fileJson)) {
            appendJsonField("files", fileJson, false, false, builder);
        } else {
            appendJsonField("files", fileJson, true, false, builder);
        }
        return envelopeMessage("lastedFileList", builder.toString(), true);
    }

    /**
     * Unlike directChannelMessage and directUploadMessage, this goes through the envelope, so it
     * carries a datetime.
     */
    public static String directUrlMessage(String url) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("url", url, false, false, builder);
        return envelopeMessage("direct", builder.toString(), true);
    }

    /**
     * Renders a list of maps as a bracketed array of objects built by mapToJsonFields. Each
     * element is cast to Map, and an empty map becomes "{}". A null or empty list returns "",
     * which callers test to choose the empty form.
     */
    private static String mapListJson(List files)  {
		StringBuilder builder = new StringBuilder();
        if (files != null && files.size() > 0) {
            builder.append("[");
            int i = 0;
			for (Object obj : files) {
                Map map = (Map)obj;
                i++;
				builder.append("{").append(mapToJsonFields(map)).append("}");
                if (i < files.size()) {
                    builder.append(",");
				}
            }
            builder.append("]");
        } else {
            return "";
        }
		return builder.toString();
	}

	/**
	 * With no files the message carries "files":"" plus a filepath field. With files it carries
	 * the raw text inside brackets and no filepath.
	 */
	public static String imageFileListMessage(String fileList) {
		StringBuilder builder = new StringBuilder();
		appendJsonField("fileType", "image", false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileList)) {
            appendJsonField("files", fileList, false, false, builder);
            builder.append(",");
            // getExternalStoragePublicDirectory returns a File, which is not a Number, so its
            // toString() path is written quoted.
            appendJsonField("filepath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), false, false, builder);
        } else {
            appendJsonField("files", fileList, true, true, builder);
        }
		return envelopeMessage("fileList", builder.toString(), true);
	}

    /**
     * Works like mapListJson but for DocumentInfo elements, rendered through fileItemJson.
     */
    private static String fileItemListJson(List files) {
        StringBuilder builder = new StringBuilder();
        if (files != null && files.size() > 0) {
            builder.append("[");
            int i = 0;
            for (Object obj : files) {
                DocumentInfo entry = (DocumentInfo)obj;
                i++;
                // A null entry gives "{}", because fileItemJson returns "" for null.
                builder.append("{").append(fileItemJson(entry)).append("}");
                if (i < files.size()) {
                    builder.append(",");
                }
            }
            builder.append("]");
        } else {
            return "";
        }
        return builder.toString();
    }

    /**
     * Same shape as imageFileListMessage but with fileType "gallery" and no filepath fallback.
     */
    public static String galleryFileListMessage(String fileList) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("fileType", "gallery", false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileList)) {
            appendJsonField("files", fileList, false, false, builder);
        } else {
            appendJsonField("files", fileList, true, true, builder);
        }
        return envelopeMessage("fileList", builder.toString(), true);
    }

    /**
     * Same shape as galleryFileListMessage, with fileType "music".
     */
    public static String musicFileListMessage(String fileList) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("fileType", "music", false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileList)) {
            appendJsonField("files", fileList, false, false, builder);
        } else {
            appendJsonField("files", fileList, true, true, builder);
        }
        return envelopeMessage("fileList", builder.toString(), true);
    }

    /**
     * Same shape as galleryFileListMessage, with fileType "document".
     */
    public static String documentFileListMessage(String fileList) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("fileType", "document", false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileList)) {
            appendJsonField("files", fileList, false, false, builder);
        } else {
            appendJsonField("files", fileList, true, true, builder);
        }
        return envelopeMessage("fileList", builder.toString(), true);
    }

    /**
     * Same shape as galleryFileListMessage, with fileType "video".
     */
    public static String videoFileListMessage(String fileList) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("fileType", "video", false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileList)) {
            appendJsonField("files", fileList, false, false, builder);
        } else {
            appendJsonField("files", fileList, true, true, builder);
        }
        return envelopeMessage("fileList", builder.toString(), true);
    }

    /**
     * Same shape as the other string-based list builders, but the envelope type is "appList"
     * rather than "fileList".
     */
    public static String appFileListMessage(String fileList) {
        StringBuilder builder = new StringBuilder();
        appendJsonField("fileType", "app", false, false, builder);
        builder.append(",");
        if (TextUtils.isEmpty(fileList)) {
            appendJsonField("files", fileList, false, false, builder);
        } else {
            appendJsonField("files", fileList, true, true, builder);
        }
        return envelopeMessage("appList", builder.toString(), true);
    }


	/**
	 * Written by hand with no datetime; the url is escaped and quoted by org.json's
	 * JSONObject.quote instead of quoteJsonString.
	 */
	public static String directChannelMessage(String url)  {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"type\":\"");
		builder.append("directChannel");
		builder.append("\", \"data\":");
		builder.append("{\"url\":").append(JSONObject.quote(url)).append("}}");
		return builder.toString();
	}

	/**
	 * Same hand-built layout as directChannelMessage, with the type "directUpload".
	 */
	public static String directUploadMessage(String url)  {
		StringBuilder builder = new StringBuilder();
		builder.append("{\"type\":\"");
		builder.append("directUpload");
		builder.append("\", \"data\":");
		builder.append("{\"url\":").append(JSONObject.quote(url)).append("}}");
		return builder.toString();
	}


    private static String quoteJsonString(String string)  {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }

        char         c = 0;
        int          i;
        int          len = string.length();
        StringBuilder sb = new StringBuilder(len + 4);
        String       t;

        sb.append('"');
        for (i = 0; i < len; i += 1) {
            c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;
                // '/' is escaped too, so "a/b" comes out as "a\/b"; JSON parsers read that back as
                // "a/b".
                case '/':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        t = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

}
