/*
 * Opens the tapped document with FileOpener, taking the path from the DocumentViewHolder stored as
 * the row view's tag.
 */
package cc.obnolia.activity;

import android.view.View;
import android.widget.AdapterView;

import cc.obnolia.document.DocumentViewHolder;
import cc.obnolia.utils.FileOpener;

import java.io.File;

final class DocumentItemClickListener implements AdapterView.OnItemClickListener {
    final DocumentFragment fragment;

    DocumentItemClickListener(DocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Clicks are ignored until refresh() has set a document adapter, and also when the row
        // view is null.
        if (fragment.docAdapter != null && view != null) {
            DocumentViewHolder holder = (DocumentViewHolder) view.getTag();
            FileOpener.open(fragment.activity, new File(holder.path));
        }
    }
}
