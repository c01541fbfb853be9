/*
 * Background job that turns one data item into a Bitmap for one ImageView. doInBackground waits
 * out any pause on the owner's pauseLock, calls owner.processBitmap and stores the result in the
 * owner's memory cache, then onPostExecute shows it. Task and view are linked only through the
 * AsyncDrawable that ImageLoader.loadImage puts on the view, so a result is dropped once the view
 * shows another drawable.
 */
package cc.obnolia.photo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import cc.obnolia.R;

import java.lang.ref.WeakReference;

final class BitmapWorkerTask extends BackgroundTask {
    
    /**
     * ImageLoader.cancelPotentialWork compares this with equals, so a repeated request for the
     * same item on the same view keeps this task.
     */
    Object data;
    final ImageLoader owner;
    private final WeakReference imageViewRef;
    private ProgressBar progressBar;
    
    public BitmapWorkerTask(ImageLoader loader, ImageView imageView, Object data, ProgressBar bar) {
        owner = loader;
        imageViewRef = new WeakReference(imageView);
        progressBar = bar;
        this.data = data;
    }
    
    /**
     * Processes the data into a Bitmap and adds it to the memory cache.
     */
    private Bitmap loadBitmap() {
        // This is the same String.valueOf key that ImageLoader.loadImage uses for its cache
        // lookup, so a later request finds this result.
        final String dataString = String.valueOf(data);
        Bitmap bitmap = null;
        // Wait here if work is paused and the task is not cancelled
        synchronized (owner.pauseLock) {
            // The loop re-checks after every wake-up or interrupt; setPauseWork(false) and
            // onCancelled both call notifyAll to end the wait.
            while (owner.pauseWork && !isCancelled()) {
                try {
                    owner.pauseLock.wait();
                } catch (InterruptedException e) {}
            }
        }
        // Process the data only if the task is not cancelled and still attached
        if (!isCancelled() && getAttachedImageView() != null && !owner.exitTasksEarly) {
            bitmap = owner.processBitmap(data);
        }
        // Add the processed Bitmap to the memory cache for future use.
        if (bitmap != null && owner.memoryCache != null) {
            owner.memoryCache.addBitmap(dataString, bitmap);
        }
        return bitmap;
    }
    
    /**
     * Returns the ImageView while this task is still the one attached to it, otherwise null.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = (ImageView) imageViewRef.get();
        // A reused view carries a different task in its AsyncDrawable, so this identity check
        // stops a late result from landing on the wrong item.
        return (this == ImageLoader.getBitmapTask(imageView)) ? imageView : null; 
    }

    @Override
    protected final Object doInBackground() {
        return loadBitmap();
    }
    
    @Override
    protected final void onPostExecute(Object value) {
        Bitmap bitmap = (Bitmap) value;
        // A result that arrives after cancel or after setExitTasksEarly(true) is handled like a
        // failed decode.
        if (isCancelled() || owner.exitTasksEarly) {
            bitmap = null;
        }
        final ImageView imageView = getAttachedImageView();
        if (bitmap != null && imageView != null) {
            if (owner.mode == 0) {
                imageView.setScaleType(ScaleType.FIT_CENTER);
            }
            if (owner.fadeIn) {
                // The loaded bitmap fades in over 200 ms, with the loading bitmap kept as the
                // view's background.
                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        new Drawable[]{
                        // Fade from transparent to the loaded bitmap
                        new ColorDrawable(android.R.color.transparent), new BitmapDrawable(owner.context.getResources(), bitmap)
                        });
                imageView.setBackgroundDrawable(new BitmapDrawable(owner.context.getResources(), owner.loadingBitmap));    
                imageView.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
        // Only mode 0 shows a failure, as the damage image centred without scaling; other modes
        // leave the placeholder in place.
        if (bitmap == null && imageView != null && owner.mode == 0) {
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageResource(R.drawable.photo_damage);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Wakes every task blocked in loadBitmap's pause wait, so this cancelled one sees isCancelled
     * and returns without decoding.
     */
    @Override
    protected final void onCancelled(Object result) {
        super.onCancelled((Bitmap) result);
        synchronized (owner.pauseLock) {
            owner.pauseLock.notifyAll();
        }
    }
}
