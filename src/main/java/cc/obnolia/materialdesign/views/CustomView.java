/*
 * A RelativeLayout base whose setEnabled switches the background between enabledColor and a fixed
 * light grey, #E2E2E2, for the disabled state.
 */
package cc.obnolia.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout{

	int enabledColor;
	final int disabledColor = Color.parseColor("#E2E2E2");
	public boolean highlighted = false;
	
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// enabledColor is not assigned in this class; until a subclass sets it, it is 0, a fully
		// transparent color.
		if ( enabled ) setBackgroundColor(enabledColor);
		else setBackgroundColor(disabledColor);
	}
	
}
