/*
 * Shows a launch screen and checks external storage on each resume; without it, a message is shown
 * and the screen closes. With storage, it binds the network service and, after 1200 ms, posts
 * either GuideStarter (if the guide has not been shown yet) or HomeStarter.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.utils.FileUtils2;

/**
 * 启动页面
 *
 */
public class SplashActivity extends Activity  {
    Handler handler = new Handler();
    BeanCloudApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        app = (BeanCloudApplication)getApplication();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check sdcard
        if (!FileUtils2.isSdcardAvailable()) {
            Toast.makeText(this, R.string.sdcard_can_not_use, Toast.LENGTH_LONG).show();
            finish();
        } else {
            app.bindNetworkService();
            if (!StorageHelper.isGuideShown(this)) {
                handler.postDelayed(new GuideStarter(this), 1200);
            } else {
                handler.postDelayed(new HomeStarter(this), 1200);
            }
        }
    }
}
