/*
 * A circular floating action button rendered in software. The constructor reads the fill color,
 * shadow settings and icon from Styleable.iconAttrs. onDraw paints a shadowed circle of radius
 * getWidth()/2.6 and centers the icon on it. onLayout records the first layout bounds and Y
 * position once, and onTouchEvent uses those bounds to darken the fill while pressed and to
 * restore it when the finger leaves or lifts. The fill paint color is the only drawing state that
 * touch changes, and each event invalidates to redraw.
 */
package cc.obnolia.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nineoldandroids.view.animation.AnimatorProxy;

import cc.obnolia.Styleable;

/**
 * FloatingActionButton
 *
 */
public class FloatingActionButton extends View {

    private Bitmap bm; //图标
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    private Rect rect;

    private int left_position = -1;
    private int right_position = -1;

    private int top_position = -1;
    private int bottom_position = -1;

    private float buttonY = -1;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.iconAttrs);

        // Index 1 is the fill color, which defaults to -1, opaque white, when absent.
        color = a.getColor(1, -1);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        // Indexes 2 to 5 are shadow radius, dx, dy and color. They default to 10, 0, 3.5 and black
        // with alpha 100.
        fillPaint.setShadowLayer(a.getFloat(2, 10f), a.getFloat(3, 0f), a.getFloat(4, 3.5f), a.getInteger(5, Color.argb(100, 0, 0, 0)));


        Drawable drawable = a.getDrawable(0);
        if (null != drawable) {
            // The icon must be a BitmapDrawable, because any other drawable type fails this cast
            // with a ClassCastException.
            bm = ((BitmapDrawable)drawable).getBitmap();
        }
        
        // 关闭图形硬件加速   使用软渲染
        setWillNotDraw(false);
        // A shadow layer on a filled shape is drawn only by software rendering, which is why the
        // view switches to a software layer on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }
    }

    /**
     * 描画图标
     * 
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //底图
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float)(this.getWidth() / 2.6), fillPaint);

        //图标
        if (null != bm) {
            // The icon is centered with integer offsets. For example, a view 112 wide with an icon
            // 48 wide puts the icon at x = 32.
            canvas.drawBitmap(bm, (getWidth() - bm.getWidth()) / 2, (getHeight() - bm.getHeight()) / 2, iconPaint);
        }
    }

    /**
     * Bounds are stored only on the first layout, while left_position is still -1, so later
     * layouts keep the original rectangle. buttonY is likewise captured once, read through
     * AnimatorProxy on platforms that need it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //记录初始布局位置
        if (this.left_position == -1)
        {
            this.left_position = left;
            this.right_position = right;
            this.top_position = top;
            this.bottom_position = bottom;
        }
        
        //需要代理时通过动画代理获取Y坐标
        if( this.buttonY == -1 )
            this.buttonY = AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(this).getY() : this.getY();         
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int fillColor;

        // Release restores the base color. Every other action, including DOWN, MOVE and CANCEL,
        // darkens the fill and rebuilds rect from the recorded bounds.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            fillColor = color;
        }
        else
        {
            int origColor = color;
            float[] hsv = new float[3];
            Color.colorToHSV(origColor, hsv);
            // Scaling the HSV value by 0.8 darkens the color; for example, a value of 1.0 becomes
            // 0.8 while hue and saturation stay the same.
            hsv[2] *= 0.8f; // value component
            fillColor = Color.HSVToColor(hsv);

            this.rect = new Rect(this.left_position, this.top_position, this.right_position, this.bottom_position);
        }

        // Touch coordinates are relative to the view, so adding the recorded left and top puts
        // them in the same space as rect. A move outside that rectangle reverts to the base color,
        // and rect is always set here because MOVE passes through the darkening branch first.
        if ((event.getAction() == MotionEvent.ACTION_MOVE) && !this.rect.contains(this.left_position + (int)event.getX(), this.top_position + (int)event.getY()))
        {
            fillColor = color;
        }

        this.fillPaint.setColor(fillColor);
        this.invalidate();
        // The result is View's default handling, which decides whether later MOVE and UP events of
        // the same gesture reach this method.
        return super.onTouchEvent(event);
    }
}
