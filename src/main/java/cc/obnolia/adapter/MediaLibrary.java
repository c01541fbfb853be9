/*
 * Queries the media store for audio and video, filtered by size and duration. Rows become string
 * maps ("path", "name", "size", "type", "time" and so on) for the web layer. A path carries a
 * "/ts" plus modification-time prefix, which the delete methods strip again. Deletion removes the
 * file and then the matching media-store rows through an escaped LIKE match. listVideos queues
 * ThumbTask poster jobs on a single-thread executor; each job calls getVideoThumbPath to write a
 * cropped poster PNG.
 */
package cc.obnolia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cc.obnolia.R;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

public class MediaLibrary {

	/**
	 * This column order fixes the cursor indices used by listVideos: 0 id, 1 path, 3 size, 7
	 * duration.
	 */
	static String[] VIDEO_PROJECTION = {
			MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA,
			MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE,
			MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.MIME_TYPE,
			MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION 	};

	/**
	 * Indices used by listAudio: 1 path, 3 size, 6 title, 8 artist, 9 duration.
	 */
	static String[] AUDIO_PROJECTION = {
		MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA,
		MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.SIZE,
		MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.MIME_TYPE,
				MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM,
			MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION};

	/**
	 * 查询多媒体的cursor
	 *
	 * @param mediaType 0：audio，1：video
	 * @return 查询结果，类型不支持时为null
	 */
	public static Cursor queryMediaCursor(Context context, int mediaType) {
		Cursor cursor = null;
		switch (mediaType)
		{
			case 0:
				// Both queries keep only rows of at least 102400 bytes with a positive duration,
				// newest modification first. countAudio and countVideo use the same filter.
				cursor = context.getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION, "_size>="+ (100 * 1024)+"  and duration>0"
								,null , MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc" );
				break;
			case 1:
				cursor = context.getContentResolver()
						.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, MediaStore.Video.
								Media.SIZE + ">=" + (100 * 1024) + " and duration>0"
								, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
				break;
			default:
				break;
		}
		return cursor;
	}

    /**
     * Ensures a poster exists at path for a video id. An existing file is returned as is;
     * otherwise the MINI_KIND thumbnail is center-cropped to at most 180×180 and saved there. With
     * no thumbnail, or id -1, a placeholder image is saved once as default_video.png in the same
     * folder, and that path is returned. Returns an empty string if cropping or saving fails.
     */
    public static String getVideoThumbPath(Context context, long id, String path) {
        int dimension = 180;

        File file = new File(path);

        if (file.exists()) {
            return path;
        }
        Bitmap b = null;
        if (id != -1) {
            b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
        if (b == null) {
            Bitmap original = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_blank_video);
            file = new File(path);
            path = file.getParent() + File.separator + "default_video.png";
            file = new File(path);
            if (!file.exists()) {
                FileUtils2.saveBitmap(path, original);
            }
            return path;
        }
        int width = b.getWidth();
        int height = b.getHeight();
        int startX = 0;
        int startY = 0;

        // Example: a 512×384 thumbnail gives startX (512-180)/2 = 166 and startY (384-180)/2 =
        // 102, cropping a centered 180×180 square. A side already at or below 180 keeps offset 0
        // and its full length.
        if (width > dimension) {
            startX = (width - dimension) / 2;
        }
        if (height > dimension) {
            startY = (height - dimension) / 2;
        }
        if (width > dimension) {
            width = dimension;
        }
        if (height > dimension) {
            height = dimension;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(b, startX, startY, width, height, null, true);
            if (FileUtils2.saveBitmap(path, bitmap)) {
                return path;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Builds comma-separated JSON fields without enclosing braces. time and author are always
	 * empty, and path uses the same /ts-prefixed form as listAudio.
	 */
	public static String buildFileInfo(Context context, HistoryItem item) {
		StringBuilder builder = new StringBuilder();
		WebMessages.appendJsonField("name", item.name, false, false, builder);
		builder.append(",");
		WebMessages.appendJsonField("size", Formatter.formatFileSize(context, item.size), false, false, builder);
		builder.append(",");
		WebMessages.appendJsonField("type", FileUtils2.getExtension(item.path).replace(".", ""), false, false, builder);
		builder.append(",");
		WebMessages.appendJsonField("time", "", false, false, builder);
		builder.append(",");
		WebMessages.appendJsonField("author", "", false, false, builder);
		builder.append(",");
		WebMessages.appendJsonField("path", "/ts" + new File(item.path).lastModified() + item.path, false, false, builder);
		return builder.toString();
	}

	/**
	 * Returns one map per audio row whose file still exists, sorted by title with NameComparator,
	 * or null if the query returned no cursor. An error on a row stops reading and keeps the maps
	 * built so far.
	 */
	public final List listAudio(Context context) {
		List audio_list = null;

		Cursor cs = queryMediaCursor(context, 0);
		if (cs == null) {
			return null;
		} else {
			audio_list = new ArrayList();
		}
		try {
			while (cs.moveToNext()) {
				Map map = new HashMap();
				String path = cs.getString(1);
				File fs = new File(path);
				if (fs.exists()) {
					// Example: lastModified 1234 and path /sdcard/a.mp3 give /ts1234/sdcard/a.mp3.
					map.put("path",
							"/ts" + fs.lastModified() + path);
					// Column 6 is the title. A missing title falls back to the unknown_artist
					// string, as does an empty artist below.
					String filename = cs.getString(6);
					if (filename == null) {
						filename = context.getString(R.string.unknown_artist);
					}
					map.put("name", filename);

					// file.size
					map.put("size",
							Formatter.formatFileSize(context, cs.getLong(3)));
					// file.type
					String type = FileUtils2.getExtension(path);
					String type_s = type.replace(".", "");
					map.put("type", type_s);// 把.去掉

					map.put("time",
                            FileUtils2.formatDuration(cs.getLong(9), false));
					String author = cs.getString(8);
					if (TextUtils.isEmpty(author)) {
						author = context.getString(R.string.unknown_artist);
					}
					map.put("author", author);
					audio_list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cs.close();
			cs = null;
		}
		Collator instance = Collator.getInstance();
		Collections.sort(audio_list, new NameComparator(this, instance));
		Log.d(logTag, "music size :" + audio_list.size());
		return audio_list;
	}

	/**
	 * Accepts a raw or /ts-prefixed path, deletes the file if it exists and is writable, then
	 * removes the matching audio rows. Returns -1 for an empty path, a missing or unwritable file,
	 * or when no row was deleted. A failed file delete is only logged, and the row removal still
	 * runs.
	 */
	public static int deleteAudioFile(Context context, String path) {

		if (TextUtils.isEmpty(path)) {
			return -1;
		}

		if (path.startsWith("/ts")) {
			// indexOf from index 1 finds the slash after the timestamp: /ts1234/sdcard/a.mp3
			// becomes /sdcard/a.mp3.
			path = path.substring(path.indexOf("/", 1));
		}

		File file = new File(path);
		if (!file.exists()) {
			return -1;
		}

		if (!file.canWrite()) {
			return -1;
		}

		try {
			if (!file.delete())
				FileUtils.forceDelete(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The path is escaped so that LIKE matches only this exact path.
		String where = MediaStore.Audio.Media.DATA + " like ? escape '\\'";
		String[] whereArgs = new String[] { escapeLike(path) };
		int ret = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
		if (ret == 0) {
			return -1;
		}
		return 1;
	}

	/**
	 * Counts rows that pass the query filter, before listAudio's on-disk existence check, so the
	 * count can exceed that list's size. Returns 0 if there is no cursor.
	 */
	public static long countAudio(Context context) {
		long count = 0L;
		Cursor cursor = null;
		try {
			cursor = queryMediaCursor(context, 0);
			if (cursor != null)
				count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	public static int deleteVideoFile(Context context, String path) {

		if (TextUtils.isEmpty(path)) {
			return -1;
		}

		if (path.startsWith("/ts")) {
			path = path.substring(path.indexOf("/", 1));
		}

		File file = new File(path);

		if (!file.exists()) {
			return -1;
		}

		if (!file.canWrite()) {
			return -1;
		}

		try {
			if (!file.delete())
				FileUtils.forceDelete(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String where = MediaStore.Video.Media.DATA + " like ? escape '\\'";
		String[] whereArgs = new String[] { escapeLike(path) };

		int ret = context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, whereArgs);

		if (ret == 0) {
			return -1;
		}
		return 1;
	}

	public static long countVideo(Context context) {
		long videoTotalCount = 0L;
		Cursor cursor = null;
		try {
			cursor = queryMediaCursor(context, 1);
			if (cursor != null)
				videoTotalCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return videoTotalCount;
	}

	/**
	 * Unlike the audio and video variants, this skips the writable check and goes on to the Files
	 * table delete even when the file is already gone.
	 */
	public static int deleteFile(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return -1;
		}

		if (path.startsWith("/ts")) {
			path = path.substring(path.indexOf("/", 1));
		}

		// need to delete
		File file = new File(path);

		if (file.exists()) {

			try {
				if (!file.delete()) {
					FileUtils.forceDelete(file);

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String where = MediaStore.Files.FileColumns.DATA + " like ? escape '\\'";
		String[] whereArgs = new String[] { escapeLike(path) };

		int ret = context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, whereArgs);

		if (ret == 0) {
			return -1;
		}
		return 1;
	}

	/**
	 * Returns one map per video row whose file exists, or null if there is no cursor. Each row
	 * also queues a poster task; a row that throws is logged and skipped.
	 */
	public final List listVideos(Context context, String posterdir) {
		List video_list = null;
		Cursor cs = queryMediaCursor(context, 1);
		if (cs == null) {
			return null;
		} else {
			video_list = new ArrayList();
		}
		try {
			while (cs.moveToNext()) {
				try {
					Map map = new HashMap();
					String path = cs.getString(1);
					File fs = new File(path);
					if (fs.exists()) {
						map.put("path",
								"/ts" + fs.lastModified() + path);

						String orgation = FileUtils2.getOrientation(context, Uri
								.fromFile(new File(path)));
						if (TextUtils.isEmpty(orgation)) {
							orgation = "0";
						}
						map.put("oritation", orgation);

						// file.size
						map.put("size",
								Formatter.formatFileSize(context, cs.getLong(3)));

						// get and ori poster image
						String posterpath = posterdir + File.separator + FileUtils2.getFileKey(path)
								+ ".png";
						File file_poster = new File(posterpath);
						map.put("posterpath", posterpath);
						// The task runs asynchronously, so the check below may run before the
						// poster is written. width, height and time are added only when the poster
						// is already present.
						executor.execute(new ThumbTask(this, context, cs.getLong(0), posterpath));
						// get width height;
						if (file_poster.exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							// This bounds-only decode reads the poster's size without loading its
							// pixels.
							BitmapFactory.decodeFile(posterpath, options);

							map.put("width",
									String.valueOf(options.outWidth));
							map.put("height",
									String.valueOf(options.outHeight));
							String times = FileUtils2.formatDuration(cs.getLong(7), true);
							map.put("time", times);
						}

						video_list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		Log.d(logTag, "video size :" + video_list.size());
		return video_list;
	}

	/**
	 * Backslashes are doubled first, so the escapes added for % and _ are not doubled again. For
	 * example, a_b%.mp3 becomes a\_b\%.mp3, matched with escape '\'.
	 */
	private static String escapeLike(String value) {
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/**
	 * One worker thread: poster tasks run one at a time, in the order listVideos queues them.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);

	private final String logTag = MediaLibrary.class.getSimpleName();
}
