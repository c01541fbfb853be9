/*
 * Click handler that setButtons puts on the OK button: it reports R.id.dlg_ok to the callback,
 * then dismisses the dialog.
 */
package cc.obnolia.view;

import android.view.View;

import cc.obnolia.R;

final class OkClickListener implements View.OnClickListener {
    final ConfirmDialogBuilder builder;
    final DialogClickListener callback;

    OkClickListener(final ConfirmDialogBuilder dialogBuilder, final DialogClickListener clickCallback) {
        builder = dialogBuilder;
        callback = clickCallback;
    }

    @Override
    public final void onClick(View v) {
        // The callback runs first, so dismiss is reached only if the callback returns normally.
        callback.onButtonClick(R.id.dlg_ok);
        builder.dismiss();
    }
}
