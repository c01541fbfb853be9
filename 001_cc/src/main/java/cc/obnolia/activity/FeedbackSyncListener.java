package cc.obnolia.activity;

import android.view.View;

import com.umeng.fb.model.Conversation;

import java.util.List;

/**
 * Updates the feedback screen after a sync. Developer replies get no handling of their own.
 */
final class FeedbackSyncListener implements Conversation.SyncListener {
    final FeedbackFragment fragment;

    FeedbackSyncListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceiveDevReply(List list) {
    }

    @Override
    public final void onSendUserReply(List list) {
        fragment.adapter.notifyDataSetChanged();
        // An empty result leaves the empty tip in place.
        if (list.size() > 0) {
            fragment.nullTip.setVisibility(View.GONE);
            fragment.replyList.setVisibility(View.VISIBLE);
        }
    }


}
