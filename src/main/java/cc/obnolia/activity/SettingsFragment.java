/*
 * Settings screen with a file-storage entry and a photo-limit option stored through StorageHelper.
 * onCreate inflates the layout once, and onCreateView returns that same view after detaching it
 * from any former parent. Each resume reruns the inherited drawer setup with the settings title
 * and copies the stored photo-limit value into the check box. Clicks either open a
 * FileStorageDialog or keep the check box and the stored value in step.
 */
package cc.obnolia.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.view.FileStorageDialog;

public final class SettingsFragment extends DrawerFragment implements View.OnClickListener {
    private ActionBarActivity actionBarActivity;
    private View rootView;
    private CheckBox photoLimitBox;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarActivity = (ActionBarActivity) getActivity();
        ViewGroup container;
        // Uses the main frame when either global flag is set and the connect frame otherwise. With
        // attach set to false, the frame only supplies layout parameters and the view is not added
        // to it.
        if (BeanCloudApplication.hasActiveActionMode || BeanCloudApplication.enabled) {
            container = (ViewGroup) actionBarActivity.findViewById(R.id.main_frame);
        } else {
            container = (ViewGroup) actionBarActivity.findViewById(R.id.connect_frame);
        }
        rootView = actionBarActivity.getLayoutInflater().inflate(R.layout.fragment_settings, container, false);
        ((RelativeLayout) rootView.findViewById(R.id.file_storage)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.image_filter)).setOnClickListener(this);

        photoLimitBox = (CheckBox) rootView.findViewById(R.id.photo_limit);
        photoLimitBox.setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar, action bar and drawer toggle are set up again each
        // time the screen returns.
        setupDrawer(actionBarActivity, rootView, R.string.menu_setting);
        if (StorageHelper.isPhotoLimit(actionBarActivity)) {
            photoLimitBox.setChecked(true);
        } else {
            photoLimitBox.setChecked(false);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_storage:
                new FileStorageDialog(actionBarActivity).show();
                break;
            case R.id.image_filter:
                // A tap on the row flips the box by hand and stores the new value.
                if (photoLimitBox.isChecked()) {
                    photoLimitBox.setChecked(false);
                    StorageHelper.setPhotoLimit(actionBarActivity, false);
                } else {
                    photoLimitBox.setChecked(true);
                    StorageHelper.setPhotoLimit(actionBarActivity, true);
                }
                break;
            case R.id.photo_limit:
                // A tap on the box has already toggled it before this listener runs, so its
                // current state is stored as it is.
                if (photoLimitBox.isChecked()) {
                    StorageHelper.setPhotoLimit(actionBarActivity, true);
                } else {
                    StorageHelper.setPhotoLimit(actionBarActivity, false);
                }
                break;
            default:
                break;
        }
    }
}
