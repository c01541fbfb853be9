package com.umeng.fb.model;

import java.util.Date;

/**
 * Stand-in for the Umeng feedback SDK's reply: one message of the conversation.
 */
public class Reply {
	final String content;
	final long time;

	Reply(String content, long time) {
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return new Date(time);
	}
}
