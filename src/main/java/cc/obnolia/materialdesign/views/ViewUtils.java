package cc.obnolia.materialdesign.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Sizes and animations the media control pages use.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The action bar height of the current theme in pixels, 0 when the theme has none. */
    public static int getBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Shrinks the view in a circle towards (cx, cy), then hides it. */
    public static void hideReveal(final View view, int cx, int cy) {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        animator.setDuration(300);
        animator.start();
    }
}
