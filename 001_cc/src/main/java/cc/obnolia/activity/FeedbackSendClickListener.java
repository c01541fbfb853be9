package cc.obnolia.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.DateFormatter;

/**
 * Sends trimmed, non-empty feedback in two ways: as a reply on the feedback conversation and as a
 * service broadcast. It then syncs and hides the keyboard.
 */
final class FeedbackSendClickListener implements View.OnClickListener {
    final FeedbackFragment fragment;

    FeedbackSendClickListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        String feedbackText = fragment.inputText.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(feedbackText)) {
            // The input is cleared before sending, so a second tap cannot resubmit the same text.
            fragment.inputText.getEditableText().clear();
            fragment.conversation.addUserReply(feedbackText);
            // The broadcast payload carries the text and the current time formatted by
            // DateFormatter.
            ServiceMessage message = new ServiceMessage(-1325400059, WebMessages.feedbackMessage(feedbackText, DateFormatter.format2(System.currentTimeMillis())));
            fragment.localBroadcastManager.sendBroadcast((new Intent("cn.beancloud.channel.services")).putExtra("type", message));
            fragment.syncConversation();

            InputMethodManager imm = (InputMethodManager) fragment.activity6.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The system service may be null, so the keyboard is only hidden when one was
            // returned.
            if (imm != null) {
                imm.hideSoftInputFromWindow(fragment.inputText.getWindowToken(), 0);
            }
        }
    }

}
