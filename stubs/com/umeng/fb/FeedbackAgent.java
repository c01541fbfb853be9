/*
 * Stand-in for the Umeng feedback SDK's entry point: the conversation is kept on the phone
 * (see Conversation), and no feedback server is reached.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		return Conversation.load(context);
	}
}
