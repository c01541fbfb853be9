/*
 * Send-button handler used by both FeedbackFragment and FeedbackActivity. Each constructor copies
 * the same five collaborators from its owner, so one onClick() serves both screens. A click with
 * non-blank text clears the input box and adds the text to the Conversation as a user reply. It
 * then broadcasts a feedback service message locally, syncs the conversation and hides the soft
 * keyboard.
 */
package cc.obnolia.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.DateFormatter;

import com.umeng.fb.model.Conversation;

final class FeedbackSendClickListener implements View.OnClickListener {
    final EditText inputText;
    final Conversation conversation;
    final LocalBroadcastManager localBroadcastManager;
    final Context context;
    final Conversation.SyncListener syncListener;

    /**
     * Reads the fragment's fields once, at construction, so later reassignments of those fields
     * are not seen here.
     */
    FeedbackSendClickListener(FeedbackFragment fragment) {
        this(fragment.inputText, fragment.conversation, fragment.localBroadcastManager, fragment.activity,
                new FeedbackSyncListener(fragment));
    }

    FeedbackSendClickListener(FeedbackActivity activity) {
        this(activity.feedbackEditText, activity.conversation, activity.localBroadcastManager, activity,
                new FeedbackSyncListener(activity));
    }

    private FeedbackSendClickListener(EditText inputText, Conversation conversation,
            LocalBroadcastManager localBroadcastManager, Context context, Conversation.SyncListener syncListener) {
        this.inputText = inputText;
        this.conversation = conversation;
        this.localBroadcastManager = localBroadcastManager;
        this.context = context;
        this.syncListener = syncListener;
    }

    @Override
    public final void onClick(View view) {
        // The text is trimmed first, so input made only of spaces counts as empty and the click
        // does nothing.
        String feedbackText = inputText.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(feedbackText)) {
            // The box is cleared before the reply is added; the trimmed copy in feedbackText is
            // the text that gets sent.
            inputText.getEditableText().clear();
            conversation.addUserReply(feedbackText);
            // The text is paired with the current time as formatted by DateFormatter.format2 and
            // wrapped in a ServiceMessage with a fixed type code.
            ServiceMessage message = new ServiceMessage(-1325400059, WebMessages.feedbackMessage(feedbackText, DateFormatter.format2(System.currentTimeMillis())));
            // Delivered only within the app through LocalBroadcastManager, with the message
            // carried as the "type" extra.
            localBroadcastManager.sendBroadcast((new Intent("cn.beancloud.channel.services")).putExtra("type", message));
            conversation.sync(syncListener);

            // getSystemService can return null, which is why the result is checked. Flag 0 hides
            // the keyboard without extra conditions.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            }
        }
    }

}
