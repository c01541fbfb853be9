package cn.quavilix.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * The page indicators follow the scroll view through the callback, so dragging and tapping the
 * hints both end up in updateIndicators.
 */
public class GuideActivity extends Activity implements ScrollToScreenCallback {
    ImageScrollView scrollView = null;
    Handler handler = new Handler();
    private ImageView dotFirst;
    private ImageView dotSecond;
    private ImageView hintLeft;
    private ImageView hintRight;

    /**
     * @return void
     * @Title: updateIndicators
     * @Description: 根据当前页更新指示点和左右提示
     */
    private void updateIndicators(int whichChild) {
        // There are only two dots. On pages 2 and 3 neither dot is highlighted.
        switch (whichChild) {
            case 0:
                hintLeft.setVisibility(View.INVISIBLE);
                hintRight.setVisibility(View.VISIBLE);
                dotFirst.setBackgroundResource(R.drawable.sel_dot);
                dotSecond.setBackgroundResource(R.drawable.dot);
                break;
            case 1:
                hintLeft.setVisibility(View.VISIBLE);
                hintRight.setVisibility(View.VISIBLE);
                dotFirst.setBackgroundResource(R.drawable.dot);
                dotSecond.setBackgroundResource(R.drawable.sel_dot);
                break;
            case 2:
                hintLeft.setVisibility(View.VISIBLE);
                hintRight.setVisibility(View.VISIBLE);
                dotFirst.setBackgroundResource(R.drawable.dot);
                dotSecond.setBackgroundResource(R.drawable.dot);
                break;
            case 3:
                hintLeft.setVisibility(View.VISIBLE);
                hintRight.setVisibility(View.VISIBLE);
                dotFirst.setBackgroundResource(R.drawable.dot);
                dotSecond.setBackgroundResource(R.drawable.dot);
                break;
            // Any other page selects the first dot and leaves both hints as they were.
            default:
                dotFirst.setBackgroundResource(R.drawable.sel_dot);
                dotSecond.setBackgroundResource(R.drawable.dot);
        }
    }

    @Override
    public void onScrollToScreen(int which) {
        updateIndicators(which);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onError is called here and again at the end of onCreate. Both calls register the same
        // activity.
        MobclickAgent.onError(this);
        setContentView(R.layout.guide_main);
        scrollView = (ImageScrollView) this.findViewById(R.id.global_guide_container);
        dotFirst = (ImageView) this.findViewById(R.id.photo_number1);
        dotSecond = (ImageView) this.findViewById(R.id.photo_number2);

        hintLeft = (ImageView) this.findViewById(R.id.guide_left);
        hintRight = (ImageView) this.findViewById(R.id.guide_right);
        // This sets the first page's dot state before any scroll callback has fired.
        dotFirst.setBackgroundResource(R.drawable.sel_dot);
        dotSecond.setBackgroundResource(R.drawable.dot);
        scrollView.setScrollToScreenCallback(this);
        hintLeft.setOnClickListener(new GuideNextListener(this));
        hintRight.setOnClickListener(new GuideSkipListener(this));
        MobclickAgent.onError(this);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // currentPage is static in ImageScrollView. It keeps its value across instances, so it
            // may still hold a page from an earlier guide screen.
            if (ImageScrollView.currentPage == 1) {
                handler.post(new GuideFinishRunnable(this));
            }
            // Back never closes the guide directly. It is consumed on every page, and only page 1
            // posts the finish.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
	super.onPause();
	
	// onPause reports to analytics, but onResume makes no matching onResume call.
	MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
    super.onResume();
    }
}
