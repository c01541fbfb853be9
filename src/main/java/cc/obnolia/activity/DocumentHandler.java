/*
 * Carries out DocumentFragment's queued view steps on the handler's thread, choosing by message
 * code. The steps are: hide the list, run refresh(), or, for a cursor-adapter message with arg1 of
 * 0, hide the progress wheel and clear the static hasDocFiles flag.
 */
package cc.obnolia.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DocumentHandler extends Handler {
    final DocumentFragment fragment;

    DocumentHandler(DocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case DocumentFragment.DOC_MESSAGE_WHAT_REFRESH:
                fragment.listView.setVisibility(View.GONE);
                break;
            case DocumentFragment.DOC_MESSAGE_WHAT_ADAPTER_SET:
                fragment.refresh();
                break;
            case DocumentFragment.DOC_MESSAGE_WHAT_CURSOR_ADAPTER_SET:
                // Any nonzero arg1 leaves both the wheel and the flag as they are.
                if (msg.arg1 == 0) {
                    fragment.progress.setVisibility(View.GONE);
                    DocumentFragment.hasDocFiles = false;
                }
                break;
            default:
                break;
        }
    }
}
