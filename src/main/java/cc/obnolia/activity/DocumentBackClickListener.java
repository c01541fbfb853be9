/*
 * Click handler for the tip page's back button; it asks the document fragment to hide that page.
 */
package cc.obnolia.activity;

import android.view.View;

final class DocumentBackClickListener implements View.OnClickListener {
    final DocumentFragment fragment;

    DocumentBackClickListener(DocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.hideTipPage();
    }
}
