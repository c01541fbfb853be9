/*
 * Receives the id of the pressed button, R.id.dlg_ok or R.id.dlg_cancel, from
 * ConfirmDialogBuilder's button listeners.
 */
package cc.obnolia.view;

public interface DialogClickListener {
    void onButtonClick(int buttonId);
}
