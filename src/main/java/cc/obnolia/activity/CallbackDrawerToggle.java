/*
 * Drawer listener that keeps the standard toggle icon behaviour, asks the host activity to rebuild
 * its options menu when the drawer opens or closes, and dismisses the player activity's popup when
 * the drawer opens or slides. DrawerFragment.setupDrawerWith creates it and registers it on the
 * drawer layout.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cc.obnolia.R;

final class CallbackDrawerToggle extends ActionBarDrawerToggle {
    final PlayerActivity callback;
    final DrawerFragment fragment;

    CallbackDrawerToggle(DrawerFragment fragment, Activity activity, DrawerLayout drawerlayout, Toolbar appcompattoolbar, PlayerActivity playeractivity) {
        super(activity, drawerlayout, appcompattoolbar, R.string.drawer_open, R.string.drawer_close);
        this.fragment = fragment;
        callback = playeractivity;
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        fragment.activity.invalidateOptionsMenu();
        if (callback.isPopupShowing()) {
            callback.dismissPopup();
        }
    }

    @Override
    public final void onDrawerSlide(View view, float f) {
        // Slide events fire repeatedly while the user drags, so the popup goes away as soon as a
        // drag starts rather than only once the drawer is fully open.
        super.onDrawerSlide(view, f);
        if (callback.isPopupShowing()) {
            callback.dismissPopup();
        }
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        fragment.activity.invalidateOptionsMenu();
    }
}
