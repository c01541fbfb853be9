package cc.obnolia.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Invalidates the options menu on both drawer callbacks so menu items can change with the drawer
 * state.
 */
final class DrawerToggle extends ActionBarDrawerToggle {
    final DrawerFragment fragment;

    DrawerToggle(DrawerFragment fragment, Activity activity, DrawerLayout drawerlayout, Toolbar appcompattoolbar) {
        super(activity, drawerlayout, appcompattoolbar);
        this.fragment = fragment;
    }

    @Override
    public final void a(View view) {
        super.a(view);
        fragment.activity.invalidateOptionsMenu();
    }

    @Override
    public final void b(View view) {
        super.b(view);
        fragment.activity.invalidateOptionsMenu();
    }
}
