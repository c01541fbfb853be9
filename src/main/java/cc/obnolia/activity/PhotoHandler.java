/*
 * Handler created by ImageGridFragment that reacts to a single message code, 10000001, whose obj
 * is an Integer count. A count of zero hides the grid and progress bar and shows the empty-image
 * text. Any other count hides the empty text, shows the grid and rebuilds its items through
 * loadImages. Other codes and null messages are ignored.
 */
package cc.obnolia.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.obnolia.R;

final class PhotoHandler extends Handler {
    final ImageGridFragment fragment;

    PhotoHandler(ImageGridFragment imagegridfragment) {
        super();
        fragment = imagegridfragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 10000001:
                    // The grid is hidden first, so it stays hidden in the zero case and is shown
                    // again further down otherwise.
                    fragment.gridView.setVisibility(View.GONE);
                    if (((Integer) msg.obj).intValue() == 0) {
                        fragment.progressBar.setVisibility(View.GONE);
                        fragment.gridView.setVisibility(View.GONE);
                        fragment.emptyView.setText(R.string.image_null);
                        fragment.emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (fragment.emptyView.getVisibility() == View.VISIBLE) {
                        fragment.emptyView.setVisibility(View.GONE);
                    }
                    if (fragment.gridView.getVisibility() == View.GONE) {
                        fragment.gridView.setVisibility(View.VISIBLE);
                    }
                    fragment.loadImages();
                    break;
                default:
                    break;
            }
        }
    }
}
