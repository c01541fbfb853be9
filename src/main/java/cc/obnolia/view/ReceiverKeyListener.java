/*
 * Back-key listener that ConfirmDialogBuilder.showWithReceiver installs. On key code 4 it sends
 * the receiver a ServiceMessage carrying a fixed code and false, then dismisses the dialog.
 */
package cc.obnolia.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.ServiceMessage;

final class ReceiverKeyListener implements DialogInterface.OnKeyListener {
    final ConfirmDialogBuilder builder;
    final ChannelBroadcastReceiver receiver;

    ReceiverKeyListener(final ConfirmDialogBuilder dialogBuilder, final ChannelBroadcastReceiver broadcastReceiver) {
        builder = dialogBuilder;
        receiver = broadcastReceiver;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            // The message goes out before dismissal. The key action is not checked, so key-down
            // and key-up each send one.
            receiver.sendMessage(new ServiceMessage(-1325400045, Boolean.valueOf(false)));
            builder.dismiss();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}
