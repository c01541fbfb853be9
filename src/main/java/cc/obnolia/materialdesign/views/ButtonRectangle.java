/*
 * A rectangular button view built on Button. It sets size and background defaults, then reads the
 * background, text and rippleSpeed attributes into its fields and into a centered white TextView
 * label. Each onDraw paints a circle at rippleX/rippleY in a shade 30 per channel darker than the
 * background and may grow its radius by rippleSpeed. Once the radius reaches the view width, it
 * resets the ripple and calls the click listener. onDraw always invalidates, so it repeats every
 * frame.
 */
package cc.obnolia.materialdesign.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnolia.R;

public class ButtonRectangle extends Button {
    TextView label;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * 默认属性入门
     */
    @Override
    protected final void initDefaults() {
        // Sizes are converted from dp, and these fields are assigned before super.initDefaults()
        // runs.
        minHeight = DisplayUtils.dpToPx(40, getResources());
        minWidth = DisplayUtils.dpToPx(240, getResources());
        backgroundResId = R.drawable.background_button_rectangle;

        super.initDefaults();
    }

    /**
     * 属性赋值
     * 
     * @param attrs
     */
    @Override
    protected final void applyAttributes(AttributeSet attrs) {
        // A background given as a resource id is read as a color. Otherwise a literal value such
        // as #1E88E5 is parsed with Color.parseColor, and with neither form the background is left
        // unchanged.
        int backgroundResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "background", -1);
        if (backgroundResId != -1)
            setBackgroundColor(getResources().getColor(backgroundResId));
        else {
            String backgroundHexa = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "background");
            if (backgroundHexa != null)
                setBackgroundColor(Color.parseColor(backgroundHexa));
        }

        // Text comes from a string resource when one is referenced and otherwise from the literal
        // attribute. With neither, no label view is added.
        int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
        String text;
        if (textResId != -1)
            text = getResources().getString(textResId);
        else
            text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

        if (text != null) {
            label = new TextView(getContext());
            label.setText(text);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is the value of RelativeLayout.TRUE for this rule.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            label.setLayoutParams(params);
            addView(label);
        }
        // When rippleSpeed is absent, it defaults to 6dp converted by DisplayUtils.dpToPx.
        float shadowDepth = DisplayUtils.dpToPx(6, getResources());
        rippleSpeed = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "rippleSpeed", shadowDepth);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect source, destination;
        // rippleX equal to -1 means no ripple is active, and then nothing extra is drawn.
        if (this.rippleX != -1f) {
            // The bitmap is 6dp narrower and 7dp shorter than the view. It is copied into a
            // destination inset 6dp from left and top, which is a further 6dp smaller on each
            // axis, so the ripple image is scaled down when drawn.
            source = new Rect(0, 0, getWidth() - DisplayUtils.dpToPx(6, getResources()), getHeight()
                    - DisplayUtils.dpToPx(7, getResources()));
            destination = new Rect(DisplayUtils.dpToPx(6, getResources()), DisplayUtils.dpToPx(6, getResources()), getWidth()
                    - DisplayUtils.dpToPx(6, getResources()), getHeight() - DisplayUtils.dpToPx(7, getResources()));
            Bitmap mutableBitmap = Bitmap.createBitmap(getWidth() - DisplayUtils.dpToPx(6, getResources()), getHeight()
                    - DisplayUtils.dpToPx(7, getResources()), Bitmap.Config.ARGB_8888);
            Canvas c2 = new Canvas(mutableBitmap);
            c2.drawARGB(0, 0, 0, 0);
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            // Each channel drops by 30 and clamps at 0. For example, background 0x1E88E5 gives r
            // 30 to 0, g 136 to 106 and b 229 to 199.
            int r = (backgroundColor >> 16) & 0xFF;
            int g = (this.backgroundColor >> 8) & 0xFF;
            int b = this.backgroundColor & 0xFF;
            if (r - 30 < 0)
                r = 0;
            else
                r = r - 30;
            if (g - 30 < 0)
                g = 0;
            else
                g = g - 30;
            if (b - 30 < 0)
                b = 0;
            else
                b = b - 30;
            shadowPaint.setColor((Color.rgb(r, g, b)));
            c2.drawCircle(this.rippleX, this.rippleY, this.radius, shadowPaint);
            // The radius grows only while it is larger than getHeight() / rippleSize, which is the
            // same value the reset below assigns.
            if (this.radius > (getHeight() / this.rippleSize))
                this.radius = this.radius + this.rippleSpeed;
            // Reaching the full width ends the ripple. The coordinates return to -1, the radius
            // returns to its start, and only then is the click listener called, so the click is
            // reported after the animation finishes.
            if (this.radius >= (getWidth())) {
                this.rippleX = -1;
                this.rippleY = -1;
                this.radius = getHeight() / this.rippleSize;
                if (this.onClickListener != null)
                    onClickListener.onClick(this);
            }
            canvas.drawBitmap(mutableBitmap, source, destination, null);
        }
        // Invalidating unconditionally schedules the next onDraw, which keeps the ripple step
        // above running.
        invalidate();
    }
}
