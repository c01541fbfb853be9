/*
 * Base activity for these screens: onCreate turns on a translucent status bar on API 19 and above,
 * applies ActionBarHelper's setup and style, and keeps the action bar so setTitle(int) writes the
 * title straight to it.
 */
package cc.obnolia.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import cc.obnolia.widget.ActionBarHelper;

/**
 * 
 * API 19 及以上开启透明状态栏
 * 
 */
public class MatchActionBarFragment  extends FragmentActivity{
	private ActionBarHelper actionBarHelper;
    private ActionBar actionBar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT  >= 19){
        	final Window win = this.getWindow();
        	WindowManager.LayoutParams winParams = win.getAttributes();
        	// OR-ing keeps the window's other flags set.
        	winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        	win.setAttributes(winParams);
        }
        actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.setup();
        actionBarHelper.applyStyle();
        actionBar = getActionBar();
    }
    
    @Override
    public void setTitle(int title) {
       // Calls before onCreate would find actionBar still null.
       actionBar.setTitle(title);
    }

}
