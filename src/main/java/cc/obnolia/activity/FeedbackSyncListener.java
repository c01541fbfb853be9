/*
 * Holds the adapter, empty tip and list view copied from one feedback screen, and refreshes them
 * when a sync reports sent user replies.
 */
package cc.obnolia.activity;

import android.view.View;
import android.widget.BaseAdapter;

import com.umeng.fb.model.Conversation;

import java.util.List;

/**
 * Updates the feedback screen (the drawer page or the older activity) after a sync. Developer replies get no handling of their own.
 */
final class FeedbackSyncListener implements Conversation.SyncListener {
    final BaseAdapter adapter;
    final View nullTip;
    final View replyList;

    FeedbackSyncListener(FeedbackFragment fragment) {
        this(fragment.adapter, fragment.nullTip, fragment.replyList);
    }

    FeedbackSyncListener(FeedbackActivity activity) {
        this(activity.feedbackAdapter, activity.emptyView, activity.listView);
    }

    private FeedbackSyncListener(BaseAdapter adapter, View nullTip, View replyList) {
        this.adapter = adapter;
        this.nullTip = nullTip;
        this.replyList = replyList;
    }

    @Override
    public final void onReceiveDevReply(List list) {
    }

    @Override
    public final void onSendUserReply(List list) {
        // The adapter is notified on every callback, even when the list is empty. The views switch
        // only when the list has entries, and this method never shows the empty tip again.
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            nullTip.setVisibility(View.GONE);
            replyList.setVisibility(View.VISIBLE);
        }
    }


}
