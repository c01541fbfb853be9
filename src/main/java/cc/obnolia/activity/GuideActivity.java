/*
 * Shows a three-page introduction in a ViewPager; each page is an image with a title and subtitle
 * over it, built in code from parallel resource arrays. On each page change the pager background
 * fades from the previous page's colour to the new one, the dot image is updated, and the buttons
 * switch: skip and next on the first two pages, start on the last. Skip and start both post a
 * GuideToConnectRunnable, and next moves forward one page. backgroundLayer carries the last colour
 * into the next change, so each fade starts where the previous one ended.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;

import java.util.ArrayList;

public class GuideActivity extends Activity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * These arrays are indexed by page and must match pageColors in length; guideImages.length
     * sets the page count and the bound for next.
     */
    private final int[] guideImages = new int[] { R.drawable.img_guide_one, R.drawable.img_guide_two,
            R.drawable.img_guide_three};
    private final int[] guideTitles = new int[] { R.string.guide_one_text_top, R.string.guide_two_text_top,
            R.string.guide_three_text_top};
    private final int[] guideSubtitles = new int[] { R.string.guide_one_text_sub, R.string.guide_two_text_sub,
            R.string.guide_three_text_sub};

    ViewPager viewPager;
    ImageView dotsView;

    private TextView startButton;
    private TextView skipButton;
    private TextView nextButton;

    /**
     * One opaque ARGB colour per page, read by onPageSelected using the page position.
     */
    private int[] pageColors = new int[] { 0Xfff4b400, 0Xff0f9d58, 0Xff4285f4};
    /**
     * Set only in onPageSelected; the next button adds one to it.
     */
    private int currentPage;
    RelativeLayout rootView;
    int currentColor;
    final Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
            case R.id.btn_start:
                // Posting runs the runnable on a later pass of the main loop, after this click has
                // returned.
                new Handler().post(new GuideToConnectRunnable(this));
                break;
            case R.id.btn_next_guide:
                // The bound check stops next from going past the end. On page 2, next would be 3,
                // which is out of range, so nothing happens.
                int next = currentPage + 1;
                if (next >= 0 && next < guideImages.length) {
                    viewPager.setCurrentItem(next);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide);

        startButton = (TextView) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.btn_next_guide);
        nextButton.setOnClickListener(this);

        rootView = (RelativeLayout) findViewById(R.id.guide_root_view);
        dotsView = (ImageView) findViewById(R.id.guide_dots_iv);

        // Both layers start as the first page's colour, so the first fade begins from it.
        Drawable color1 = new ColorDrawable(pageColors[0]);
        Drawable color2 = new ColorDrawable(pageColors[0]);
        backgroundLayer = new LayerDrawable(new Drawable[] { color1, color2 });
        currentColor = pageColors[0];

        ArrayList<View> guides = new ArrayList<View>();
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Builds one page per image: a full-size image with a vertical text column on top, its
        // content pushed to the bottom.
        for (int i = 0 ; i < guideImages.length ; i ++) {
            FrameLayout item = new FrameLayout(this);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(iconLp);
            imageView.setBackgroundResource(guideImages[i]);
            item.addView(imageView);

            LinearLayout containerText = new LinearLayout(this);
            containerText.setOrientation(LinearLayout.VERTICAL);
            containerText.setVerticalGravity(Gravity.BOTTOM);

            TextView textView = new TextView(this);
            textView.setLayoutParams(textLp);
            // Padding is given in dp and turned into pixels, so spacing is the same across screen
            // densities.
            textView.setPadding(StorageHelper.dpToPx(this, 2), StorageHelper.dpToPx(this, 10),
                    StorageHelper.dpToPx(this, 2), StorageHelper.dpToPx(this, 5));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(24);
            textView.setText(guideTitles[i]);

            TextView subTitleView = new TextView(this);
            subTitleView.setLayoutParams(textLp);
            // The large bottom padding lifts the text block well above the bottom edge of the
            // page.
            subTitleView.setPadding(StorageHelper.dpToPx(this, 2), StorageHelper.dpToPx(this, 5),
                    StorageHelper.dpToPx(this, 2), StorageHelper.dpToPx(this, 123));

            subTitleView.setGravity(Gravity.CENTER);
            subTitleView.setTextColor(Color.WHITE);
            subTitleView.setTextSize(22);
            subTitleView.setText(guideSubtitles[i]);

            containerText.addView(textView);
            containerText.addView(subTitleView);

            item.addView(containerText);

            guides.add(item);
        }

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this, guides);
        viewPager.setAdapter(adapter);
        // Sets the background seen before any page change, since onPageSelected does not run for
        // the first page on its own.
        viewPager.setBackgroundResource(R.color.guide_one_bg);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * The drawable the next transition fades from; onPageSelected replaces it with the colour just
     * shown.
     */
    LayerDrawable backgroundLayer = null;
    /**
     * Passed to the transition only on API levels below 17.
     */
    private Drawable.Callback callback = new GuideDrawableCallback(this);

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // The same colour fills both layers, giving the same two-layer shape as the drawable it
        // replaces in backgroundLayer.
        Drawable color1 = new ColorDrawable(pageColors[position]);

        LayerDrawable finalColor = new LayerDrawable(new Drawable[] { color1, color1 });
        TransitionDrawable td = new TransitionDrawable(
                new Drawable[] { backgroundLayer, finalColor });
        // Below API 17 the transition only gets the callback; from 17 on it is set as the pager
        // background.
        if (Build.VERSION.SDK_INT < 17) {
            td.setCallback(callback);
        } else {
            viewPager.setBackgroundDrawable(td);
        }

        // Fades over 500 ms; for example, moving from page 0 to page 1 goes from the first colour
        // to the second.
        td.startTransition(500);
        backgroundLayer = finalColor;
        currentColor = pageColors[position];
        AlphaAnimation animation;
        if (position == 0) {
            dotsView.setImageResource(R.drawable.ic_point_one);
            startButton.clearAnimation();
            startButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            startButton.clearAnimation();
            startButton.setVisibility(View.GONE);

            // Skip and next fade back in only when arriving from the last page, which hid them.
            // Arriving from page 0 they are already visible and are left as they are.
            if (skipButton.getVisibility() == View.GONE) {
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.startAnimation(animation);
                skipButton.startAnimation(animation);
                skipButton.setVisibility(View.VISIBLE);
            }

            dotsView.setImageResource(R.drawable.ic_point_two);
        } else if (position == 2) {
            // The last page fades the start button in and hides skip and next, so start is the
            // only way onward from here.
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            startButton.startAnimation(animation);
            startButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            dotsView.setImageResource(R.drawable.ic_point_three);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
