/*
 * A horizontally scrolling tab strip that stays in step with a ViewPager. setViewPager builds one
 * tab per adapter page inside tabsContainer and installs TabPageChangeListener. As the pager
 * scrolls, that listener writes currentPosition and currentPositionOffset, scrolls the strip via
 * scrollToChild and triggers a redraw; onDraw then paints an indicator interpolated between the
 * current and next tab, plus an underline and dividers. Selecting a page highlights its tab and
 * calls animateTheme, which animates the toolbar, status bar and indicator colours, so setToolbar
 * and setActivity must be called before pages change. Theme colours pass through static fields on
 * PlayerActivity, read as each animation's start and written as its end.
 */
package cc.obnolia.viewpager;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.Styleable;
import cc.obnolia.activity.PlayerActivity;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * An optional outside listener. setViewPager takes the pager's own listener slot, so
     * TabPageChangeListener forwards every pager event here whenever this field is non-null.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    Toolbar toolbar;
    /**
     * Set from the adapter's count in addTabs. The loops and onDraw bound child indexes by it, so
     * it must match the number of children in tabsContainer.
     */
    int tabCount;
    LinearLayout tabsContainer;
    /**
     * The page the pager is scrolling from and the fraction (0 up to 1) toward the next page.
     * TabPageChangeListener writes both and onDraw reads them; currentPosition is also saved and
     * restored with the view state.
     */
    int currentPosition = 0;
    float currentPositionOffset = 0f;
    private final TabPageChangeListener internalPageListener = new TabPageChangeListener(
            PagerSlidingTabStrip.this);
    private Paint rectPaint;
    private Paint dividerPaint;
    private int indicatorColor = Color.WHITE;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x00FFFFFF;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * The dimension defaults below are in dp (textSize in sp) until the constructor converts them
     * to pixels.
     */
    int scrollOffset = 52;
    private int indicatorHeight = 2;
    private int underlineHeight = 1;
    /**
     * Extra space outside the first and last tabs; onDraw trims the indicator by the same amount
     * so it spans only the tab's content.
     */
    private int firstTabExtraPadding = 8;
    private int dividerPadding = 12;
    private int tabPaddingX = 24;
    private int dividerWidth = 1;
    private int textSize = 16;
    private int textColor = 0x99FFFFFF;
    private Typeface typeface = null;
    private LinearLayout.LayoutParams defaultTabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    /**
     * The last scroll position applied, which lets scrollToChild skip redundant scrollTo calls.
     */
    int currentScrollX = 0;
    /**
     * Passed to obtainStyledAttributes, so index 0 is textSize and index 1 is textColor; only
     * index 0 is read.
     */
    private static final int[] TEXT_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    private Activity activity;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Five colours per array, indexed by page in animateTheme, so only pages 0 to 4 have a theme
     * and a higher index throws ArrayIndexOutOfBoundsException. Status bar entries pair with
     * background entries by index.
     */
    private int[] backgroundColors = new int[]{
            0xFFF44336,
            0xFFE91E63,
            0xFF2196F3,
            0xFFFF9800,
            0xFF4CAF50
    };
    private int[] statusBarColors = new int[]{
            0xFF922820,
            0xFF8C123B,
            0xFF145A92,
            0xFF995B00,
            0xFF2E6930
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the single child, tabsContainer, to at least the strip's width, which lets
        // expanded tabs share the full width.
        setFillViewport(true);
        // The indicator is drawn in onDraw, which a ViewGroup skips unless this flag is cleared.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the dp defaults to pixels; for example, scrollOffset of 52dp at density 2
        // becomes 104. The attribute reads below then replace any value the layout supplies.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        firstTabExtraPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, firstTabExtraPadding, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingX, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // A textSize in the layout attributes overrides the converted default.
        textSize = a.getDimensionPixelSize(0, textSize);
        a.recycle();
        // Indices of Styleable.spinnerAttrs supply colours, heights, paddings, scrollOffset and
        // the expand and caps flags; each falls back to the current value when absent.
        a = context.obtainStyledAttributes(attrs, Styleable.spinnerAttrs);
        indicatorColor = a.getColor(0, indicatorColor);
        underlineColor = a.getColor(1, underlineColor);
        dividerColor = a.getColor(2, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(3, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(4, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(5, dividerPadding);
        tabPaddingX = a.getDimensionPixelSize(6, tabPaddingX);
        shouldExpand = a.getBoolean(9, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(7, scrollOffset);
        textAllCaps = a.getBoolean(10, textAllCaps);
        a.recycle();
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // The stroke width is set here from the converted default, so dividerWidth takes no
        // attribute.
        dividerPaint.setStrokeWidth(dividerWidth);
        // By default tabs wrap their content. With shouldExpand they get width 0 and weight 1
        // instead, splitting the strip's width evenly.
        defaultTabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
    }

    /**
     * Makes the view focusable and clickable to select its page, then pads it. Position 0 gets
     * extra left padding and the last position extra right padding; with 24dp and 8dp, a first tab
     * has 32dp on the left and 24dp on the right. A lone tab is both first and last but gets only
     * the left extra, because the first branch wins.
     */
    private void addTab(final int position, final View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new TabClickListener(PagerSlidingTabStrip.this, position));
        if (position == 0) {
            tabView.setPadding(tabPaddingX + firstTabExtraPadding, 0, tabPaddingX, 0);
        } else if (position == tabCount - 1) {
            tabView.setPadding(tabPaddingX, 0, tabPaddingX + firstTabExtraPadding, 0);
        } else {
            tabView.setPadding(tabPaddingX, 0, tabPaddingX, 0);
        }
        // The view is inserted at its own index, so tabs must be added in order from 0 upward.
        tabsContainer.addView(tabView, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    // Scrolls the strip so the tab at the given position, shifted by offset pixels, is visible.
    void scrollToChild(int position, int offset) {
        // With no tabs there is no child to measure, so nothing scrolls.
        if (tabCount != 0) {
            // Places the tab's left edge plus offset at the strip's left edge, then backs off by
            // scrollOffset so the tab does not sit flush. Only tab 0 at offset 0 skips the
            // back-off. For example, left 300, offset 50 and scrollOffset 104 give a scroll of
            // 246.
            int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
            if (position > 0 || offset > 0) {
                newScrollX -= scrollOffset;
            }

            if (newScrollX != currentScrollX) {
                currentScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }

    /**
     * Rebuilds every tab from the pager's adapter. Because getIconResId takes no position, every icon
     * tab shows the same image.
     */
    private void addTabs() {
        // Clears old tabs so a repeat call rebuilds the strip instead of appending.
        tabsContainer.removeAllViews();
        // Needs the adapter to be set; setViewPager checks that before calling here.
        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; ++i) {
            if (viewPager.getAdapter() instanceof TabIconProvider) {
                int drawableResId = ((TabIconProvider) viewPager.getAdapter()).getIconResId();
                ImageButton imageButton = new ImageButton(getContext());
                imageButton.setImageResource(drawableResId);
                addTab(i, imageButton);
            } else {
                // getPageTitle must return non-null for every page, because toString is called on
                // it.
                String title = viewPager.getAdapter().getPageTitle(i).toString();
                TextView tab = new TextView(getContext());
                tab.setText(title);
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                addTab(i, tab);
            }
        }

        // Text tabs get their size, bold typeface and colour only after all tabs exist.
        updateTabStyles();
        // Registers a new TabsGlobalLayoutListener each time the tabs are rebuilt.
        getViewTreeObserver().addOnGlobalLayoutListener(new TabsGlobalLayoutListener(PagerSlidingTabStrip.this));
    }

    private void updateTabStyles() {
        // Image tabs are skipped; only TextView children are styled.
        for (int i = 0; i < tabCount; ++i) {
            View v = tabsContainer.getChildAt(i);

            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                // textSize is already in pixels, hence COMPLEX_UNIT_PX.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface, Typeface.BOLD);
                tab.setTextColor(textColor);
                tab.setText(tab.getText().toString());

            }
        }

    }

    public final void clearIndicatorColor() {
        // Resets the indicator to white and triggers a redraw.
        indicatorColor = Color.WHITE;
        invalidate();
    }

    public final void highlightTab(int position) {
        // Resets every text tab to textColor (0x99FFFFFF, a partly transparent white), then makes
        // the given tab opaque white, so one text tab stands out.
        updateTabStyles();
        View v = tabsContainer.getChildAt(position);
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(Color.WHITE);
        }

    }

    public final void setActivity(Activity activity) {
        // Used only by animateTheme, to reach the window's status bar on API 21 and above.
        this.activity = activity;
    }

    /**
     * The pager must already have an adapter. The listener is added first, then the tabs are built, then
     * the pager moves to page 0 and the current tab is highlighted.
     */
    public final void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        } else {
            // Replaces any listener already set on the pager; outside code should use the
            // pageChangeListener field instead.
            pager.setOnPageChangeListener(internalPageListener);
            addTabs();
            pager.setCurrentItem(0);
            // Highlights the tab at currentPosition, which is 0 unless restored state or scrolling
            // has changed it.
            highlightTab(currentPosition);
        }
    }

    public final void setToolbar(Toolbar toolbar) {
        // The toolbar whose background animateTheme animates; it must be set before any page is
        // selected.
        this.toolbar = toolbar;
    }

    public final void animateTheme(int pos) {
        int currentColor = PlayerActivity.currentColor;
        // pos must be 0 to 4, the range the colour arrays cover.
        int desiredColor = backgroundColors[pos];
        int currentStatusBarColor = PlayerActivity.statusBarColor;
        int statusBarDesiredColor = statusBarColors[pos];
        underlineColor = underlineColor;
        invalidate();
        // The status bar colour is a window property only from API 21, and it draws only when the
        // system-bar background flag is set.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Each animation runs for 500 ms from the colour stored in PlayerActivity to the
            // page's colour, with ArgbEvaluator blending each channel.
            ObjectAnimator.ofObject(activity.getWindow(), "statusBarColor",
                    new ArgbEvaluator(), currentStatusBarColor, statusBarDesiredColor)
                    .setDuration(500).start();
        }

        ObjectAnimator.ofObject(toolbar, "backgroundColor",
                new ArgbEvaluator(), currentColor, desiredColor)
                .setDuration(500).start();
        // R.id.indicator is looked up within this strip's own view tree.
        ObjectAnimator.ofObject((View) findViewById(R.id.indicator), "backgroundColor", new ArgbEvaluator(), currentColor, desiredColor).setDuration(500).start();
        // Storing the target colours makes them the starting colours of the next call.
        PlayerActivity.currentColor = desiredColor;
        PlayerActivity.statusBarColor = statusBarDesiredColor;
        PlayerActivity.pendingColor = backgroundColors[pos];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor and when there are no tabs, since both cases need real
        // children to measure.
        if (!isInEditMode()) {
            if (tabCount != 0) {
                int height = getHeight();
                rectPaint.setColor(indicatorColor);
                View currentTab = tabsContainer.getChildAt(currentPosition);
                float lineLeft = currentTab.getLeft();
                float lineRight = currentTab.getRight();

                // Removes the extra padding addTab added, so the indicator covers only the content
                // of the first and last tabs.
                if (currentPosition == 0)
                    lineLeft += firstTabExtraPadding;
                if (currentPosition == tabCount - 1)
                    lineRight -= firstTabExtraPadding;
                // Between pages the indicator slides linearly, each edge mixing the current and
                // next tab by the offset. For example, offset 0.25, current left 0 and next left
                // 200 give lineLeft 50.
                if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                    View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                    float nextTabLeft = nextTab.getLeft();
                    float nextTabRight = nextTab.getRight();
                    // The next tab is the last one, so its right edge gets the same trim.
                    if (currentPosition == tabCount - 2)
                        nextTabRight -= firstTabExtraPadding;
                    lineLeft = currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft;
                    lineRight = currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight;
                }
                // The indicator fills the bottom indicatorHeight pixels. The underline is drawn
                // afterwards across the full container width, so it paints over any rows the two
                // share.
                canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
                rectPaint.setColor(underlineColor);
                canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
                dividerPaint.setColor(dividerColor);
                // Draws one divider at the right edge of each tab except the last, inset by
                // dividerPadding at top and bottom.
                for (int i = 0; i < tabCount - 1; i++) {
                    View dividerTab = tabsContainer.getChildAt(i);
                    canvas.drawLine(dividerTab.getRight(), dividerPadding, dividerTab.getRight(), height - dividerPadding, dividerPaint);
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Only the tab position is restored; requestLayout asks for a new layout pass.
        currentPosition = ss.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Stores currentPosition alongside the scroll view's own state, for onRestoreInstanceState
        // to read back.
        ss.position = currentPosition;
        return ss;
    }

}
