/*
 * Collapses and fades a view while it runs. Each frame sets the height to startHeight minus that
 * fraction of it and the alpha to the remaining fraction, then asks for layout.
 */
package cc.obnolia.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class HeightAnimation extends Animation {
	final View target;
	final int startHeight;
	final HistorySwipeListener outer;

	HeightAnimation(HistorySwipeListener outer, final View target,
			final int startHeight) {
		super();
		this.outer = outer;
		this.target = target;
		this.startHeight = startHeight;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		// E.g. startHeight 120 at interpolated time 0.25 gives 120 - 30 = 90 px.
		target.getLayoutParams().height = startHeight - (int) (startHeight
				* interpolatedTime);
		target.setAlpha(1.0F - interpolatedTime);
		target.requestLayout();
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
