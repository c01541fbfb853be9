/*
 * Lets the user choose where files are stored: the first storage root (the phone row) or an
 * optional second one (the SD row). The constructor reads BeanCloudApplication.storageRoots and
 * the saved location from StorageHelper. It fills each row with its free space and path, disables
 * rows whose directory isn't writable, and checks the radio that matches the saved location.
 * Clicks on rows and radios toggle phoneSelected; OK saves the selected row's path through
 * StorageHelper.setStorageLocation and closes, while Cancel closes without saving. show places the
 * content in an inner ActionSheet-styled dialog, and dismiss closes that dialog.
 */
package cc.obnolia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.utils.FileUtils2;

public final class FileStorageDialog extends Dialog implements View.OnClickListener {
    /**
     * When true, OK saves the phone row's path; when false, the SD row's. It starts true and is
     * cleared only when the saved location is the SD path or the user clicks the SD row or radio.
     */
    boolean phoneSelected = true;
    private Context context;
    private LinearLayout contentView;
    private Dialog dialog;
    private TextView phoneSpaceLeftText;
    private TextView phonePathText;
    private TextView sdSpaceLeftText;
    private TextView sdPathText;
    private LinearLayout sdSpaceLayout;
    private RadioButton phonePathRadio;
    private RadioButton sdPathRadio;
    /**
     * Notices that show only when a row's directory is not writable; they are hidden below until
     * that check runs.
     */
    private TextView phoneSpaceWriteText;
    private TextView sdSpaceWriteText;

    public FileStorageDialog(final Context context) {
        super(context);
        this.context = context;
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_storage_dialog, null);
        dialog = new Dialog(context, R.style.ActionSheet);

        phoneSpaceLeftText = (TextView) contentView.findViewById(R.id.phone_space_left);
        phonePathText = (TextView) contentView.findViewById(R.id.phone_space_path);
        sdSpaceLeftText = (TextView) contentView.findViewById(R.id.sd_space_left);
        sdPathText = (TextView) contentView.findViewById(R.id.sd_space_path);
        sdSpaceLayout = (LinearLayout) contentView.findViewById(R.id.sd_space);
        sdSpaceLayout.setOnClickListener(this);

        RelativeLayout phoneSpaceLayout = (RelativeLayout) contentView.findViewById(R.id.phone_space);
        phoneSpaceLayout.setOnClickListener(this);
        phonePathRadio = (RadioButton) contentView.findViewById(R.id.phone_path);
        phonePathRadio.setOnClickListener(this);
        sdPathRadio = (RadioButton) contentView.findViewById(R.id.sd_path);
        sdPathRadio.setOnClickListener(this);
        phoneSpaceWriteText = (TextView) contentView.findViewById(R.id.phone_space_write);
        sdSpaceWriteText = (TextView) contentView.findViewById(R.id.sd_space_write);

        sdSpaceWriteText.setVisibility(View.GONE);
        phoneSpaceWriteText.setVisibility(View.GONE);

        // The saved location; in the two-root branch it must be non-null, because equalsIgnoreCase
        // is called on it.
        String directory = StorageHelper.getStorageLocation(context);
        // Must hold at least one path, since index 0 fills the phone row without any check.
        String[] paths = BeanCloudApplication.storageRoots;
        phoneSpaceLeftText.setText(FileUtils2.formatFreeSpace(paths[0]));
        phonePathText.setText(paths[0]);

        // With a single root there is nothing to choose, so the SD row is hidden and the phone
        // path is saved at once, before OK is pressed.
        if (paths.length == 1) {
            sdSpaceLayout.setVisibility(View.GONE);
            phonePathRadio.setChecked(true);
            StorageHelper.setStorageLocation(context, paths[0]);
        } else {
            // An unwritable root gets its notice shown and its radio and row disabled, so clicks
            // on them no longer reach onClick; the phone root is checked the same way just below.
            if (!StorageHelper.isDirWritable(paths[1])) {
                sdSpaceWriteText.setVisibility(View.VISIBLE);
                sdPathRadio.setChecked(false);
                sdPathRadio.setEnabled(false);
                sdSpaceLayout.setEnabled(false);
            }

            if (!StorageHelper.isDirWritable(paths[0])) {
                phoneSpaceWriteText.setVisibility(View.VISIBLE);
                phonePathRadio.setChecked(false);
                phonePathRadio.setEnabled(false);
                phoneSpaceLayout.setEnabled(false);
            }

            // The match ignores case. If the saved location equals neither root, this code checks
            // no radio and phoneSelected stays true, so OK would save the phone path.
            if (directory.equalsIgnoreCase(paths[1])) {
                sdPathRadio.setChecked(true);
                phonePathRadio.setChecked(false);
                phoneSelected = false;
            } else if (directory.equalsIgnoreCase(paths[0])) {
                phonePathRadio.setChecked(true);
                sdPathRadio.setChecked(false);
            }

            sdSpaceLeftText.setText(FileUtils2.formatFreeSpace(paths[1]));
            sdPathText.setText(paths[1]);
            sdSpaceLayout.setVisibility(View.VISIBLE);
        }
        // Both buttons go to onClick below, as do the rows and radios.
        Button okButton = (Button) contentView.findViewById(R.id.dlg_ok);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button) contentView.findViewById(R.id.dlg_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void dismiss() {
        dialog.dismiss();
    }

    @Override
    public final void onClick(View v) {
        // Rows and radios share click cases. The two radios are checked and unchecked by hand, so
        // each click leaves exactly one of them checked.
        switch (v.getId()) {
            case R.id.dlg_cancel:
                dismiss();
                break;
            case R.id.dlg_ok:
                if (phoneSelected) {
                    // getText() + "" turns the displayed CharSequence into a String, so the saved
                    // path is exactly what the row shows, paths[0] or paths[1].
                    StorageHelper.setStorageLocation(context, phonePathText.getText() + "");
                } else {
                    StorageHelper.setStorageLocation(context, sdPathText.getText() + "");
                }

                dismiss();
                break;
            case R.id.phone_space:
            case R.id.phone_path:
                phonePathRadio.setChecked(true);
                sdPathRadio.setChecked(false);
                phoneSelected = true;
                break;
            case R.id.sd_space:
            case R.id.sd_path:
                phonePathRadio.setChecked(false);
                sdPathRadio.setChecked(true);
                phoneSelected = false;
                break;
        }
    }

    @Override
    public final void show() {
        Window window = dialog.getWindow();
        // 16 is SOFT_INPUT_ADJUST_RESIZE.
        window.setSoftInputMode(16);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(windowLayoutParams);
        dialog.setContentView(this.contentView);
        dialog.setOnKeyListener(new StorageKeyListener(this));
        // The width is the screen width less 40dp and the height wraps. Because
        // setCancelable(false) follows, back handling falls to StorageKeyListener, which dismisses
        // without saving.
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels - StorageHelper.dpToPx(this.context, 40.0F), -2);
        dialog.setCancelable(false);
        dialog.show();
    }
}
