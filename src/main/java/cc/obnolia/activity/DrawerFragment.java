/*
 * Base fragment that wires a screen's toolbar, action bar and navigation drawer to its host
 * activity. Both setup methods run the same steps in order: adopt the content view's toolbar as
 * the support action bar if one exists, enable the up arrow and set a title, look up the drawer
 * layout and drawer view in the activity, then register a toggle as the drawer listener and sync
 * its icon. They differ only in the title and the toggle class. The public fields they fill are
 * read afterwards, for example by the toggles through fragment.activity.
 */
package cc.obnolia.activity;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;

import cc.obnolia.R;

public class DrawerFragment extends Fragment {
    public ActionBarActivity activity;
    public ActionBar actionBar;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ScrollView navDrawer;
    public View contentView;
    public ActionBarDrawerToggle drawerToggle;

    private void setTitleRes(int titleRes) {
        actionBar.setTitle(titleRes);
    }

    public final void setupDrawer(ActionBarActivity actionbaractivity, View view, int resource) {
        activity = actionbaractivity;
        contentView = view;
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        // The bar is read after setSupportActionBar, so a toolbar found in the layout becomes the
        // bar. Without one, whatever bar the activity already has is used, and a null bar skips
        // the title.
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitleRes(resource);
        }
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navDrawer = (ScrollView) activity.findViewById(R.id.navdrawer);
        drawerToggle = new DrawerToggle(this, activity, drawerLayout, toolbar);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    public final void setupDrawerWith(ActionBarActivity actionbaractivity, View view, PlayerActivity playeractivity) {
        activity = actionbaractivity;
        contentView = view;
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitleRes(R.string.app_name);
        }
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navDrawer = (ScrollView) activity.findViewById(R.id.navdrawer);
        // Same steps as setupDrawer, but titled with the app name and using a toggle that also
        // dismisses the player's popup.
        drawerToggle = new CallbackDrawerToggle(this, activity, drawerLayout, toolbar, playeractivity);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }
}
