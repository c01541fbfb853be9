/*
 * Closes a FileStorageDialog on the back key (code 4) without saving a choice;
 * FileStorageDialog.show installs it.
 */
package cc.obnolia.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StorageKeyListener implements DialogInterface.OnKeyListener {
    final FileStorageDialog storageDialog;

    StorageKeyListener(final FileStorageDialog dialog) {
        storageDialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            storageDialog.dismiss();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}
