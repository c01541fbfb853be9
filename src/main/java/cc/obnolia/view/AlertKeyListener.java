/*
 * Dismisses a ConfirmDialogBuilder when the back key (code 4) reaches its dialog;
 * ConfirmDialogBuilder.show installs this listener.
 */
package cc.obnolia.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertKeyListener implements DialogInterface.OnKeyListener {
    final ConfirmDialogBuilder builder;

    AlertKeyListener(final ConfirmDialogBuilder dialogBuilder) {
        this.builder = dialogBuilder;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            builder.dismiss();
        }

        // Returning false leaves the event unconsumed, so default handling still runs.
        return false;
    }
}
