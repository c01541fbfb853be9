/*
 * A Runnable that GalleryItemAdapter starts on a new thread when the first bucket's count changes.
 * If the adapter has a ScanManager, it dispatches 0xc0080000 and then clears loginChecked.
 */
package cc.obnolia.photo;

import cc.obnolia.BeanCloudApplication;

final class CountChangedTask
    implements Runnable
{

    CountChangedTask(GalleryItemAdapter galleryitemadapter)
    {
        adapter = galleryitemadapter;
    }

    public final void run()
    {
        if (adapter.service != null)
        {
            adapter.service.dispatch(0xc0080000);
            BeanCloudApplication.loginChecked = false;
        }
    }

    final GalleryItemAdapter adapter;
}
