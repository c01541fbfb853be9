package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback SDK's developer reply. With no feedback server none arrives.
 */
public class DevReply extends Reply {
	DevReply(String content, long time) {
		super(content, time);
	}
}
