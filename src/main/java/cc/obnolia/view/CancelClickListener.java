/*
 * Click handler that setButtons puts on the Cancel button: it reports R.id.dlg_cancel to the
 * caller's callback, then dismisses the dialog.
 */
package cc.obnolia.view;

import android.view.View;

import cc.obnolia.R;

final class CancelClickListener implements View.OnClickListener {
    final ConfirmDialogBuilder builder;
    final DialogClickListener callback;

    CancelClickListener(final ConfirmDialogBuilder dialogBuilder, final DialogClickListener clickCallback) {
        builder = dialogBuilder;
        callback = clickCallback;
    }

    @Override
    public final void onClick(View v) {
        // The callback runs before dismiss, so it is called while the dialog is still open.
        callback.onButtonClick(R.id.dlg_cancel);
        builder.dismiss();
    }
}
