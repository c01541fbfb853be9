package cn.quavilix.phone;

import com.umeng.fb.model.Conversation;

import java.util.List;

/**
 * The about screen's feedback sync: the replies are kept in the conversation and read on the
 * feedback screen, so nothing is shown here.
 */
public class FeedbackSyncCallback implements Conversation.SyncListener {
	FeedbackSyncCallback(AboutActivity activity) {
	}

	@Override
	public void onReceiveDevReply(List list) {
	}

	@Override
	public void onSendUserReply(List list) {
	}
}
