/*
 * Drawer listener created by DrawerFragment.setupDrawer. It keeps the standard toggle icon
 * behaviour and has the fragment's host activity invalidate its options menu each time the drawer
 * finishes opening or closing, so the menu is recreated for the new drawer state.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cc.obnolia.R;

final class DrawerToggle extends ActionBarDrawerToggle {
    final DrawerFragment fragment;

    DrawerToggle(DrawerFragment fragment, Activity activity, DrawerLayout drawerlayout, Toolbar appcompattoolbar) {
        super(activity, drawerlayout, appcompattoolbar, R.string.drawer_open, R.string.drawer_close);
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        fragment.activity.invalidateOptionsMenu();
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        fragment.activity.invalidateOptionsMenu();
    }
}
