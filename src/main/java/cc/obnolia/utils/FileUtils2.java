package cc.obnolia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File helpers, and the scan caches: each cached list or value is kept as JSON in a file named
 * after its key (count, camera, gallery, gallery_name, music, video, app, document).
 */
public final class FileUtils2 {

	private FileUtils2() {
	}

	private static File cacheFile(Context context, String key) {
		File dir = new File(context.getFilesDir(), "scancache");
		dir.mkdirs();
		return new File(dir, key);
	}

	public static void saveCache(Context context, Object value, String key) throws IOException {
		File file = cacheFile(context, key);
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(JSON.toJSONString(value).getBytes("utf-8"));
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot write cache " + key);
		}
	}

	public static void saveCacheList(Context context, java.util.List list, String key) throws IOException {
		saveCache(context, list, key);
	}

	/** The cached JSON text under key, or "" when there is none. */
	public static String readValue(Context context, String key) {
		File file = cacheFile(context, key);
		if (!file.exists()) {
			return "";
		}
		try {
			return IoUtils.readStream(new FileInputStream(file)).trim();
		} catch (IOException e) {
			return "";
		}
	}

	/** Drops every cache whose key starts with prefix. */
	public static void clearCache(Context context, String prefix) {
		File[] files = cacheFile(context, prefix).getParentFile().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(prefix)) {
					f.delete();
				}
			}
		}
	}

	/**
	 * The cached list under key as comma-joined JSON objects, leaving out the entries whose
	 * pathKey value is a key of pending (files deleted since the scan). "" when nothing is cached.
	 */
	public static String buildFileList(Context context, String key, Map pending, String pathKey) throws IOException {
		String text = readValue(context, key);
		if (text.length() == 0) {
			return "";
		}
		JSONArray list = JSON.parseArray(text);
		if (list == null) {
			throw new IOException("bad cache " + key);
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			Map entry = list.getJSONObject(i);
			if (pending != null && pathKey != null && pending.containsKey(entry.get(pathKey))) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(JSON.toJSONString(entry));
		}
		return builder.toString();
	}

	public static File createTempFile(Context context, String prefix) {
		try {
			return File.createTempFile(prefix, null, context.getCacheDir());
		} catch (IOException e) {
			return new File(context.getCacheDir(), prefix);
		}
	}

	/** Makes the parent folders of filePath and returns filePath. */
	public static String createDirs(String filePath) {
		new File(filePath).getParentFile().mkdirs();
		return filePath;
	}

	/** filePath if free, else the first free "name(n).ext" beside it. */
	public static String uniquePath(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		String ext = getExtension(name);
		String base = name.substring(0, name.length() - ext.length());
		for (int n = 1; file.exists(); n++) {
			file = new File(file.getParent(), base + "(" + n + ")" + ext);
		}
		return file.getPath();
	}

	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The extension with its dot, such as ".jpg", or "". */
	public static String getExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/** The extension without its dot, lower case, or "". */
	public static String getFileExtension(String path) {
		return getExtension(path).replace(".", "").toLowerCase();
	}

	/** A file-name-safe key for a path, used to name its thumbnail. */
	public static String getFileKey(String path) {
		return Integer.toHexString(path.hashCode()) + "_" + new File(path).lastModified();
	}

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String formatTime(long time) {
		return formatDate(time, "yyyy-MM-dd HH:mm");
	}

	/** A duration in ms as "m:ss", or "h:mm:ss" when withHours is set. */
	public static String formatDuration(long millis, boolean withHours) {
		long s = millis / 1000;
		if (withHours) {
			return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format("%d:%02d", s / 60, s % 60);
	}

	/** The rotation in degrees that the file's EXIF data asks for, or "" when it has none. */
	public static String getOrientation(Context context, Uri uri) {
		try {
			switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return "90";
			case ExifInterface.ORIENTATION_ROTATE_180:
				return "180";
			case ExifInterface.ORIENTATION_ROTATE_270:
				return "270";
			case 0:
				return "";
			default:
				return "0";
			}
		} catch (IOException e) {
			return "";
		}
	}

	/** The storage roots, the primary shared storage first. */
	public static String[] getStorageRoots(Context context) {
		return getStorageMap(context).keySet().toArray(new String[0]);
	}

	/** Storage root to whether it is removable; the primary shared storage comes first. */
	public static Map<String, Boolean> getStorageMap(Context context) {
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(Environment.getExternalStorageDirectory().getAbsolutePath(), false);
		for (File dir : context.getExternalFilesDirs(null)) {
			int app = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android/");
			if (app > 0 && !map.containsKey(dir.getAbsolutePath().substring(0, app))) {
				map.put(dir.getAbsolutePath().substring(0, app), true);
			}
		}
		return map;
	}

	/** Whether the shared storage is mounted for reading and writing. */
	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The free space on the storage holding root, e.g. "1.5 GB". */
	public static String formatFreeSpace(String root) {
		double bytes = new StatFs(root).getAvailableBytes();
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int unit = 0;
		for (; bytes >= 1024 && unit < units.length - 1; unit++) {
			bytes /= 1024;
		}
		return String.format(java.util.Locale.US, "%.1f %s", bytes, units[unit]);
	}

	/** "total;available" bytes of the storage holding root. */
	public static String getStorageInfo(String root) {
		StatFs stat = new StatFs(root);
		return stat.getTotalBytes() + ";" + stat.getAvailableBytes();
	}

	/** Deletes the file at path, if there is one. */
	public static boolean removeFile(String path) {
		return path != null && new File(path).delete();
	}
}
