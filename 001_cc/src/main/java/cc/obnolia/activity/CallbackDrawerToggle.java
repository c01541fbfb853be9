package cc.obnolia.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Besides invalidating the menu, it closes the player's popup when the drawer opens and on every
 * slide step, so the popup never stays over a moving drawer.
 */
final class CallbackDrawerToggle extends ActionBarDrawerToggle {
    final PlayerActivity callback;
    final DrawerFragment fragment;

    CallbackDrawerToggle(DrawerFragment fragment, Activity activity, DrawerLayout drawerlayout, Toolbar appcompattoolbar, PlayerActivity playeractivity) {
        super(activity, drawerlayout, appcompattoolbar);
        this.fragment = fragment;
        callback = playeractivity;
    }

    @Override
    public final void a(View view) {
        super.a(view);
        fragment.activity.invalidateOptionsMenu();
        if (callback.isPopupShowing()) {
            callback.dismissPopup();
        }
    }

    @Override
    public final void a(View view, float f) {
        super.a(view, f);
        if (callback.isPopupShowing()) {
            callback.dismissPopup();
        }
    }

    @Override
    public final void b(View view) {
        super.b(view);
        fragment.activity.invalidateOptionsMenu();
    }
}
