/*
 * Placeholder drawable that shows the loading bitmap in an ImageView while weakly holding the
 * BitmapWorkerTask loading it; getTask returns null once that task is collected.
 */
package cc.obnolia.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class AsyncDrawable extends BitmapDrawable {
    
    private final WeakReference taskRef;
    
    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        taskRef = new WeakReference(bitmapWorkerTask);
    }
    
    public final BitmapWorkerTask getTask() {
        return (BitmapWorkerTask) taskRef.get();
    }
}
