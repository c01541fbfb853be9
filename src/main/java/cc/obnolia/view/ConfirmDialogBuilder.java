/*
 * Builds and shows a centred confirmation dialog from the alert_dialog layout. The chained setters
 * fill the title, message and buttons in the inflated view. show or showWithReceiver then attaches
 * that view to an inner Dialog styled ActionSheet and displays it; dismiss closes that inner
 * dialog, and the button and key listeners close the dialog through dismiss. setButtons must run
 * before showing, because it is the only method that wires the OK and Cancel listeners.
 * showWithReceiver differs from show only in its back-key listener, which also notifies a
 * ChannelBroadcastReceiver.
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
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.service.ChannelBroadcastReceiver;

public final class ConfirmDialogBuilder extends Dialog {
    private Context context;
    private LinearLayout contentView;
    /**
     * The window actually displayed; contentView is placed into it at show time.
     */
    private Dialog dialog;
    private TextView messageText;
    private Button okButton;

    public ConfirmDialogBuilder(final Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so it has no layout params until setContentView attaches it.
        this.contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
        this.dialog = new Dialog(context, R.style.ActionSheet);
    }

    public final ConfirmDialogBuilder setTitleResId(final int titleResId) {
        ((TextView) this.contentView.findViewById(R.id.dlg_title)).setText(this.context.getString(titleResId));
        return this;
    }

    public final ConfirmDialogBuilder setButtons(final int okResId, final int cancelResId, final DialogClickListener callback) {
        this.okButton = (Button) this.contentView.findViewById(R.id.dlg_ok);
        this.okButton.setText(this.context.getString(okResId));
        this.okButton.setOnClickListener(new OkClickListener(this, callback));
        final Button cancelButton = (Button) this.contentView.findViewById(R.id.dlg_cancel);
        // Passing -1 as cancelResId hides Cancel with GONE, giving a one-button dialog; only the
        // OK button is labelled and wired in every case.
        if (cancelResId != -1) {
            cancelButton.setText(this.context.getString(cancelResId));
            cancelButton.setOnClickListener(new CancelClickListener(this, callback));
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        return this;
    }

    public final ConfirmDialogBuilder setMessage(final String msg) {
        messageText = (TextView) contentView.findViewById(R.id.dlg_message);
        messageText.setText(msg);
        return this;
    }

    public final void showWithReceiver(final ChannelBroadcastReceiver receiver) {
        Window window = dialog.getWindow();
        // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the soft keyboard opens.
        window.setSoftInputMode(16);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.CENTER;
        // Pushes the edited attributes back to the dialog so the centred gravity at offset 0,0
        // takes effect.
        dialog.onWindowAttributesChanged(windowLayoutParams);
        dialog.setContentView(contentView);
        dialog.setOnKeyListener(new ReceiverKeyListener(this, receiver));
        // The width is the screen width less 40dp and the height is -2 (wrap content). For
        // example, if StorageHelper.dpToPx returns 120 for 40dp on a 1080-pixel-wide screen, the
        // dialog is 960 pixels wide.
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels - StorageHelper.dpToPx(context, 40.0F), -2);
        // Not cancelable, so touching outside does nothing and back does not cancel by default;
        // ReceiverKeyListener closes the dialog instead.
        dialog.setCancelable(false);
        dialog.show();
    }

    public final ConfirmDialogBuilder setMessageResId(final int msgResId) {
        messageText = (TextView) contentView.findViewById(R.id.dlg_message);
        messageText.setText(this.context.getString(msgResId));
        return this;
    }

    @Override
    public final void dismiss() {
        // Closes the inner dialog that show and showWithReceiver display.
        this.dialog.dismiss();
    }

    @Override
    public final void show() {
        Window window = dialog.getWindow();
        window.setSoftInputMode(16);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 0;
        windowLayoutParams.gravity = Gravity.CENTER;
        this.dialog.onWindowAttributesChanged(windowLayoutParams);
        this.dialog.setContentView(this.contentView);
        // This setup matches showWithReceiver except for this back-key listener, which only
        // dismisses.
        this.dialog.setOnKeyListener(new AlertKeyListener(this));
        window.setLayout(this.context.getResources().getDisplayMetrics().widthPixels - StorageHelper.dpToPx(this.context, 40.0F), -2);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
}
