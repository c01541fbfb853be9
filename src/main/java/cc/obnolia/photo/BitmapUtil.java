package cc.obnolia.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class BitmapUtil {
	  /**
	   * Decodes with a sample size from computeSampleSize, closing the descriptor on every path.
	   * Returns null on unreadable bounds, cancellation or out of memory. maxNumOfPixels is passed
	   * as the side length; the pixel cap is fixed at 1024*1024.
	   */
	  private static Bitmap decodeSampled(int maxNumOfPixels, ParcelFileDescriptor pfd, BitmapFactory.Options options) {

		    if (pfd == null) pfd = openFallbackDescriptor();
		    if (pfd == null) return null;
		    Bitmap bitmap = null;
		    
		    try {
		    	 
		        FileDescriptor fd = pfd.getFileDescriptor();
		        options.inJustDecodeBounds = true;
		
		        BitmapManager.getInstance().decode(fd, options);
		        
		        // An outWidth or outHeight of -1 means the bounds pass could not read the image.
		        if (options.mCancel || options.outWidth == -1
		                || options.outHeight == -1) {
		            return null;
		        }
		
		        options.inSampleSize = computeSampleSize(
		                options, maxNumOfPixels, 1024 * 1024);
					        
		        options.inJustDecodeBounds = false;
		        options.inDither = false;
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				bitmap = BitmapManager.getInstance().decode(fd, options);
	            
		    }
			catch (OutOfMemoryError ex) {
					Log.e("Util", "Got oom exception ", ex);
				}
		    finally {
	            BitmapUtil.closeQuietly(pfd);
	        } 
		
		    return bitmap;
		  }
		  
		/**
		 * Below 9, the size is rounded up to a power of two; above 8, up to a multiple of 8. For
		 * example, 5 becomes 8 and 11 becomes 16.
		 */
		private static int computeSampleSize(
        BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		    int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);    
		    int roundedSize = 1;
	        if (initialSize <= 8) {
	            while (roundedSize < initialSize) {
	                roundedSize <<= 1;
	            }
	        } else {
	            roundedSize = (initialSize + 7) / 8 * 8;
	        }
	        return roundedSize;
		}

		private static int computeInitialSampleSize(
		        BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		    double w = options.outWidth;
		    double h = options.outHeight;

		    // This keeps the pixel count within maxNumOfPixels. For example, 4000x3000 with
		    // 1024*1024 gives ceil(sqrt(11.44)) = 4.
		    int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		
		    int sampleSize = minSideLength == -1
            ? 128
            : (int) Math.min(
                  Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		    
		    // The larger of the side-based and pixel-based sizes wins. With minSideLength -1 only
		    // the pixel bound applies.
		    return sampleSize >= lowerBound && minSideLength != -1 ? sampleSize : lowerBound;
		}
	  
	  /**
	   * Returns the input for rotation 0 or null. On success the source is recycled and the new
	   * bitmap returned. Out of memory returns the unrotated source.
	   */
	  public static Bitmap rotateBitmap(Bitmap source, int rotation) {

		        if (rotation == 0 || source == null) return source;

		        Matrix matrix = new Matrix();
		        matrix.setRotate(rotation, source.getWidth() / 2f, source.getHeight() / 2f);
		        try {
		            Bitmap bmp = Bitmap.createBitmap(source, 0, 0,
		                    source.getWidth(), source.getHeight(),  matrix, true);
		            
		            if (source != bmp) {
		            	source.recycle();
		            	source = bmp;
		            }
		        } catch (OutOfMemoryError ex) {
		        	
		        }
	        return source;
  }
	  
	  /**
	   * Any exception while decoding or rotating yields null.
	   */
	  public static Bitmap decodeBitmap(String filepath, int pixelsize, int rotation)
	{
	    Bitmap bmpFinal;
	
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	
	        ParcelFileDescriptor pfd = openParcel(filepath);
	
	        Bitmap bmp = decodeSampled(pixelsize, pfd, options);
	
	        if (rotation != 0) {
	            bmpFinal = rotateBitmap(bmp, rotation);            
	        }
	        else
	            bmpFinal = bmp;
	
	    } catch (Exception ex) {
	        Log.e("Util", "got exception decoding bitmap ", ex);
	        return null;
	    }
	        		       
	    return bmpFinal;
	}
	  
	private static ParcelFileDescriptor openFallbackDescriptor() {
		    try {
		    	return ((ContentResolver)null).openFileDescriptor(null, "r");
		    } catch (IOException e) {
		      return null;
		    }
		}

	  /**
	   * Returns null when the file can't be opened read-only.
	   */
	  public static ParcelFileDescriptor openParcel(String path) {
	      try {
	          return ParcelFileDescriptor.open(
	                  new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	      } catch (FileNotFoundException e) {
	          return null;
	      }
	  }
	  
	  /**
	   * Accepts null and swallows any failure on close.
	   */
	  public static void closeQuietly(ParcelFileDescriptor fd) {
		    if (fd != null) {
		      try {
		    	  fd.close();
		      } catch (Throwable t) {
		        // do nothing
		      }
		    }
	  }

	  public static boolean isGingerbreadOrLater() {
	      return Build.VERSION.SDK_INT >= 9;
	  }

}
