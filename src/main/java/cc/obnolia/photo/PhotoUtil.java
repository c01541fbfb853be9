package cc.obnolia.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.StorageHelper;
import cc.obnolia.R;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.DateFormatter;
import cc.obnolia.utils.FileUtils2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Builds photo records for the gallery caches and decodes scaled, upright bitmaps and thumbnails
 * from image files.
 */
public final class PhotoUtil {

	/**
	 * Deletes an image file and its MediaStore row. Returns 1 only when the file existed, was
	 * writable and at least one media row was removed; otherwise returns -1.
	 */
	public final static int deleteImage(Context context, String imgpath) {
		int res = -1;
		if(!TextUtils.isEmpty(imgpath)) {
			// Record paths carry "/cutimage" and "/ts<time>" prefixes (see loadPhotos). Each strip
			// drops the first segment, so "/cutimage/ts123/sdcard/a.jpg" becomes
			// "/ts123/sdcard/a.jpg" and then "/sdcard/a.jpg". The "/cutimage" strip must come
			// first.
			if(imgpath.startsWith("/cutimage"))
				imgpath = imgpath.substring(imgpath.indexOf("/", 1));
			if(imgpath.startsWith("/ts"))
				imgpath = imgpath.substring(imgpath.indexOf("/", 1));
			File file = new File(imgpath);
			if(file.exists() && file.canWrite()) {
				try {
					// forceDelete is tried only when a plain delete fails. An IOException is only
					// logged, and the media row delete still runs.
					if(!file.delete())
						FileUtils.forceDelete(file);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				if(context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data is ?", new String[] {imgpath}) != 0)
					res = 1;
			}
		}
		return res;
	}
	

	/**
	 * 获取缩略图
	 */
    public static Bitmap decodeThumbnail(String imgpath) {
        Bitmap srcbmp = null;
        ParcelFileDescriptor pfd = BitmapUtil.openParcel(imgpath);

        if (pfd != null) {
            try {
                FileDescriptor fd = pfd.getFileDescriptor();
				int degree = Integer.parseInt(getExifRotation(imgpath));
												
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inPurgeable = true;
	            // Only the bounds are read here, so the sample size can be chosen before any
	            // pixels are decoded.
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeFileDescriptor(fd, null, options);
	            
	            float targetsize = 180.0f;
	            int width = 180;
	            int height = 180;

        		float radio = 1.0f;
        		
        		if (options.outWidth < targetsize && options.outHeight < targetsize) {
                    width = options.outWidth;
                    height = options.outHeight;
        		}
        		else {
        			// radio is the shorter side divided by 180 and is never below 1. For example,
        			// 4000x3000 gives about 16.7, and an unrotated landscape target is then
        			// 240x180.
        			radio = (float) Math.min(options.outHeight, options.outWidth) / targetsize;
        			if (radio < 1.0f)
        				radio = 1.0f;
        		
	                if (options.outWidth > options.outHeight) {
	            		// With a 90 or 270 rotation the target swaps width and height, because the
	            		// bitmap is rotated before extraction.
	            		if (degree == 0 || degree == 180) {
		                    width = (int) (options.outWidth / radio);
		                    height = 180;
	            		}
	            		else {
		                    width = 180;
		                    height = (int) (options.outWidth / radio);
	            		}
	            	} else if (options.outWidth < options.outHeight) {
	            		
	            		if (degree == 0 || degree == 180) {
		                    width = 180;
		                    height = (int) (options.outHeight / radio);
	            		}
	            		else {
		                    width = (int) (options.outHeight / radio);
		                    height = 180;
	            		}
	            		
	            	} else {
	            		// A square image of 180 px or more gets a 180x180 target.
	            		width = 180;
	            		height = 180;
	            	}
        		}        		
        	
        		// The sample size is radio truncated, so 16.7 becomes 16.
        		options.inSampleSize = (int) radio;
        		options.inJustDecodeBounds = false;
        		srcbmp = BitmapFactory.decodeFileDescriptor(fd, null, options);
        		
            	// Rotation happens before extraction, so width and height refer to the upright
            	// image.
            	if (degree != 0) {
            		srcbmp = BitmapUtil.rotateBitmap(srcbmp, degree);
            	}
				
	            // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle srcbmp. Do not use srcbmp
	            // after this call.
	            Bitmap destbmp = ThumbnailUtils.extractThumbnail(srcbmp, width,
	            		height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

	            return destbmp;

            } catch (OutOfMemoryError ex) {
                Log.e("PhotoUtil", "Got oom exception " , ex);
                return null;
            } finally {
                // The descriptor is closed on every path, including out of memory.
                BitmapUtil.closeQuietly(pfd);
            }
        }
        return null;
    }

    /**
     * Returns the thumbnail size with x as height and y as width, matching the theight and twidth
     * keys. Images under 180 px on both sides keep their size.
     */
    private static Point getThumbSize(String selpath, long d) {
        Point dstp = null;

	    //get src resolution
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(selpath, options);
	
	    // x starts as the source height and y as the source width, the same layout as the result.
	    dstp = new Point(options.outHeight, options.outWidth);

        float radio = 1.0f;
		if (dstp.x >= 180 || dstp.y >= 180) {
			radio = (float) Math.min(dstp.x, dstp.y) / 180.0f;
			if (radio < 1.0f )
				radio = 1.0f;
			if (dstp.y >= dstp.x) {
                 // With a 90 or 270 rotation the long side goes to x (height), because the stored
                 // pixels are sideways.
                 if (d != 0 && d != 180) {
                    dstp = new Point((int) (dstp.y / radio), 180);
                 }
                 else {
        			dstp = new Point(180, (int) (dstp.y / radio));
                 }
			}
			else {
                 if (d != 0 && d != 180) {
        			dstp = new Point(180, (int) (dstp.x / radio));
                 }
                 else {
                    dstp = new Point((int) (dstp.x / radio), 180);
                 }
			}
		}
			  				    	            
	    return dstp;

    }

	/**
	 * Builds the JSON record for one history item with the same keys as loadPhotos entries.
	 * Rotation here comes from EXIF, while loadPhotos uses the MediaStore orientation column.
	 */
	public static String buildHistoryJson(Context context, HistoryItem record) {
		
    	File file = new File(record.path);
        Map recordmap = new HashMap();
        // The "/ts" part embeds the file's last-modified time; deleteImage strips these prefixes
        // again. The time is 0 if the file is missing.
        recordmap.put("filepath", "/cutimage" + "/ts" + file.lastModified() + record.path);
		recordmap.put("name", record.name);
		recordmap.put("size", record.size);
		recordmap.put("date", (new SimpleDateFormat("yyyy-MM-dd")).format(record.date));
		recordmap.put("date_added", DateFormatter.format2(record.date));
		recordmap.put("gallery", context.getString(R.string.file_photo));				
		recordmap.put("oritation", "0");
		recordmap.put("thumbpath", "/small" + "/ts" + file.lastModified() + record.path);
		Point dstp = getImageSize(record.path);
		recordmap.put("height", dstp.x);
		recordmap.put("width", dstp.y);

		dstp = getThumbSize(record.path, Long.valueOf(getExifRotation(record.path)).longValue());
	
		recordmap.put("theight", dstp.x);
		recordmap.put("twidth", dstp.y);
		
		return WebMessages.mapToJsonFields(recordmap);
	}
	
   /**
    * Writes three caches: "camera" with every photo from the media folders, one "gallery_<name>"
    * list per gallery, and "gallery" with one representative record per gallery.
    */
   private void saveGroupedPhotos(Context context, Map gallerymap) {
		List mediaphotolist = new ArrayList();
		String[] mediaFolderNames = StorageHelper.mediaFolderNames;
		for(int i=0, len = mediaFolderNames.length; i<len; i++) {
			String mediaFolderName = mediaFolderNames[i];		
			List photos = (List)gallerymap.get(mediaFolderName);
			if (photos == null || photos.size() <= 0) continue;
			
			mediaphotolist.addAll(photos);
		}
		try {
			FileUtils2.saveCacheList(context, mediaphotolist, "camera");
			Log.d("PhotoUtil", "save camera photo is ok!");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
    	// Old per-gallery lists are cleared before the new ones are written, so a gallery with no
    	// photos left does not remain cached.
    	FileUtils2.clearCache(context, "gallery_");
    	
		Set gallerylist = gallerymap.keySet();
		Map newimage = new HashMap();
		List gallerylist2 = new ArrayList();
		for(Iterator it = gallerylist.iterator(); it.hasNext();) {
			String galleryname = (String)it.next();
			List photos = (List)gallerymap.get(galleryname);
			if (photos == null || photos.size() <= 0) continue;
			
			// Lists arrive newest first, so the first record stands for its gallery. "count" is
			// added to that same map, so it also appears in the saved per-gallery list.
			Map onerecord = (Map) photos.get(0);
			onerecord.put("count", photos.size());
			if (!galleryname.equals(context.getString(R.string.newimage))) {
				gallerylist2.add(onerecord);
			}
			else
				newimage = onerecord;			

			
			try {
				FileUtils2.saveCacheList(context, photos, "gallery_" + galleryname);
				Log.d("PhotoUtil", "save "+ galleryname +" photo is ok!");
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
		}

		try {
			Collator instance = Collator.getInstance();
			// Galleries are sorted by name with the locale collator, then the new-image entry is
			// put first. If there is no new-image gallery, an empty map takes that slot.
			Collections.sort(gallerylist2, new GalleryComparator(this, instance));
			gallerylist2.add(0, newimage);
			
			FileUtils2.saveCacheList(context, gallerylist2, "gallery");
			Log.d("PhotoUtil", "save gallery list is ok!");
		}
		catch(Exception e) {
			e.printStackTrace();
		}

    }

	/**
	 * Counts media images at or above the upload size limit. Returns 0 when the query fails or
	 * returns no cursor.
	 */
	public static long countImages(Context context) {
		String selection = "_size>=" + StorageHelper.getPhotoUploadLimit(context);
		Cursor imagecursor = null;
		try {
			imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id", "_size"}, selection, null, null);
			if (imagecursor != null)
		    	return imagecursor.getCount();
		    	else
		    		return 0;
		}
		catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
		finally {
			if (imagecursor != null)
				imagecursor.close();
		}
	}
		
	
	/**
	 * Decodes an image upright and fitted inside 1920x1080, keeping the aspect ratio. Smaller
	 * images keep their size. Returns null if the file can't be opened or memory runs out.
	 */
	public static Bitmap decodeScaledBitmap(String imgpath) {
       Log.d("PhotoUtil", "decodeBitmapFromDescriptor begin...");
       
	   Bitmap srcbmp = null;
        Point dstp = new Point(1920, 1080);
        ParcelFileDescriptor pfd = BitmapUtil.openParcel(imgpath);

        if (pfd != null) {
            try {
                FileDescriptor fd = pfd.getFileDescriptor();
                
				int degree = Integer.parseInt(getExifRotation(imgpath));

	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inPurgeable = true;
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeFileDescriptor(fd, null, options);
	            
	            float srcwidth = 0.0f;
	            float srcheight = 0.0f;
	            
            	// For 90 or 270 the stored width and height swap, so the fit is computed on the
            	// upright image.
            	if (degree == 0 || degree == 180) {
	            	srcwidth = options.outWidth;
	            	srcheight = options.outHeight;
	            }
	            else {
	            	srcwidth = options.outHeight;
	            	srcheight = options.outWidth;
	            }
            	
            	float dstwidth = srcwidth;
            	float dstheight = srcheight;
            	
				if (srcwidth > dstp.x || srcheight > dstp.y) {

					// The aspect ratios pick the limiting side. For example, 4000x3000 (1.33 <
					// 1.78) is bound by height and becomes 1440x1080.
					float w0 = srcwidth / srcheight;
					float w1 = (float)dstp.x / (float)dstp.y;

					if (w0 >= w1) {
						dstwidth = dstp.x;
						dstheight = srcheight / srcwidth * dstwidth;
					} else {
						dstheight = dstp.y;
						dstwidth = srcwidth / srcheight * dstheight;
					}
				} 
				
	        	// The sample size is the truncated scale: 4000/1440 ≈ 2.78 gives 2.
	        	// extractThumbnail then scales to the exact size. Images within bounds use 1.
	        	int radio = (int) (srcwidth / dstwidth);
            			
        		options.inSampleSize = radio;
        		options.inJustDecodeBounds = false;
        		srcbmp = BitmapFactory.decodeFileDescriptor(fd, null, options);

            	if (degree != 0)
            		srcbmp = BitmapUtil.rotateBitmap(srcbmp, degree);

        		Bitmap destbmp = ThumbnailUtils.extractThumbnail(srcbmp, (int) dstwidth,
	            		(int) dstheight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	            return destbmp;
	            
            } catch (OutOfMemoryError ex) {
                Log.e("PhotoUtil", "Got oom exception " , ex);
                return null;
            } finally {
                BitmapUtil.closeQuietly(pfd);
                Log.d("PhotoUtil", "decodeBitmapFromDescriptor end...");
            }
        }        
        return null;
    }
	
	/**
	 * Returns the EXIF orientation as degrees in a string. Any other orientation value, a missing
	 * tag or an unreadable file gives "0".
	 */
	private static String getExifRotation(String filePath) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return String.valueOf(degree);
	}
	
	/**
	 * Display size of the image upright and fitted inside 1920x1080, computed from bounds only.
	 */
	private static Point getImageSize(String selpath) {
        Point dstp = null;

        Point screenp = new Point(1920, 1080);
		int rotation = Integer.parseInt(getExifRotation(selpath));
		    
	    //get src resolution
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(selpath, options);
	    
        float srcwidth = 0.0f;
        float srcheight = 0.0f;
          	
        if (rotation == 0 || rotation == 180) {
        	srcwidth = options.outWidth;
        	srcheight = options.outHeight;
        }
        else {
        	srcwidth = options.outHeight;
        	srcheight = options.outWidth;
        }
        
    	float dstwidth = srcwidth;
    	float dstheight = srcheight;
    	
		if (srcwidth > screenp.x || srcheight > screenp.y) {
			float w0 = srcwidth / srcheight;
			float w1 = (float)screenp.x / (float)screenp.y;
			
			if (w0 >= w1) {
				dstwidth = screenp.x;
				dstheight = srcheight / srcwidth * dstwidth;
			} else {
				dstheight = screenp.y;
				dstwidth = srcwidth / srcheight * dstheight;
			}
		} 
		
	    // x holds the height, y the width
	    dstp = new Point((int) dstheight, (int) dstwidth);
	    return dstp;
    }

	/**
	 * Reads media images at or above the upload size limit, newest first. Groups the records by
	 * bucket name, adds copies of the first 100 under the new-image gallery, then writes the
	 * caches. A row that throws is skipped.
	 */
	public final Map loadPhotos(Context context) {
		Log.d("PhotoUtil", "PhotoUtil start");
		
		Map gallerymap = new HashMap();
		// get coursor for photos		

		String photoSelection = "_size>=" + StorageHelper.getPhotoUploadLimit(context);
		Cursor imagecursor = null;
		try {			
		// The column indexes below follow projection: 1 path, 2 name, 3 size, 4 date_added
		// (seconds), 5 bucket, 6 local date, 7 date_modified, 8 orientation.
		imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, photoSelection, null, "date_added desc, _id desc");
		while (imagecursor != null && imagecursor.moveToNext()) {
				try {
					String path = imagecursor.getString(1);
					Map recordmap2 = null;
					long lastModified = imagecursor.getLong(7);
					// When date_modified is absent or 0, date_added fills the "/ts" part instead.
					if(lastModified < 1)
						lastModified = imagecursor.getLong(4);

					Map recordmap = new HashMap();
					recordmap.put("filepath", "/cutimage" + "/ts" + lastModified + path);
					recordmap.put("tag", WebMessages.getPhotoTagForPath(context, path));
					recordmap.put("name", imagecursor.getString(2));
					recordmap.put("size", imagecursor.getLong(3));
					// date_added is in seconds; the formatter takes milliseconds.
					String datestr = DateFormatter.format2(imagecursor.getLong(4) * 1000);
					recordmap.put("date", imagecursor.getString(6));				
					recordmap.put("date_added", datestr);
					recordmap.put("gallery", imagecursor.getString(5));				
					recordmap.put("oritation", "0");
					recordmap.put("thumbpath", "/small" + "/ts" + lastModified + path);

					Point dstp = null;
					dstp = getImageSize(path);
					recordmap.put("height", dstp.x);
					recordmap.put("width", dstp.y);

					dstp = getThumbSize(path, imagecursor.getLong(8));
				
					recordmap.put("theight", dstp.x);
					recordmap.put("twidth", dstp.y);

					String galleryname = (String)recordmap.get("gallery");
					List photos = (List)gallerymap.get(galleryname);
					
					if (photos == null) {
						photos = new ArrayList();
						gallerymap.put(recordmap.get("gallery"), photos);
					}
					
					photos.add(recordmap);
					
					//过滤最新的
					List newImages = (List)gallerymap.get(context.getString(R.string.newimage));
					if (newImages == null) {
						newImages = new ArrayList();
						gallerymap.put(context.getString(R.string.newimage), newImages);
					}
					
					// Rows come newest first, so these are the 100 newest. Separate maps keep the
					// gallery name and any later "count" from touching the originals.
					if (newImages.size() < 100) {
						recordmap2 = new HashMap();
						recordmap2.put("filepath", recordmap.get("filepath"));
						recordmap2.put("tag", recordmap.get("tag"));
						recordmap2.put("name", recordmap.get("name"));
						recordmap2.put("size", recordmap.get("size"));
						recordmap2.put("date", recordmap.get("date"));				
						recordmap2.put("date_added", recordmap.get("date_added"));
						recordmap2.put("gallery", context.getString(R.string.newimage));				
						recordmap2.put("oritation", recordmap.get("oritation"));
						recordmap2.put("thumbpath", recordmap.get("thumbpath"));
						recordmap2.put("height", recordmap.get("height"));
						recordmap2.put("width", recordmap.get("width"));
						
						recordmap2.put("theight", recordmap.get("theight"));
						recordmap2.put("twidth", recordmap.get("twidth"));		

						newImages.add(recordmap2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}						
		} finally {
			if (imagecursor != null)
				imagecursor.close();
		}

		Log.d("PhotoUtil", "PhotoUtil end,save cache begin....");

		saveGroupedPhotos(context, gallerymap);
		
		Log.d("PhotoUtil", "save cache end");
		
		return gallerymap;
	}
	
	/**
	 * loadPhotos reads these columns by index, so the order must stay. Index 6 is an SQL
	 * expression giving the local date of date_added.
	 */
	public static String[] projection = new String[] { 
	        "_id", "_data", "_display_name", 
	        "_size", "date_added", "bucket_display_name",
	        "date(date_added,'unixepoch','localtime')",  "date_modified", "orientation"
	    };

}
