/*
 * Stand-in for the Umeng feedback SDK's conversation. The user's replies are kept on the phone in
 * shared preferences; sync hands the replies added since the last sync to onSendUserReply, and
 * an empty list to onReceiveDevReply, as no feedback server answers.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private static final String PREFS = "umeng_fb_stub";

	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	private Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		JSONArray saved = JSON.parseArray(prefs.getString("replies", "[]"));
		for (int i = 0; i < saved.size(); i++) {
			JSONObject o = saved.getJSONObject(i);
			replies.add(new Reply(o.getString("content"), o.getLongValue("time")));
		}
	}

	public static Conversation load(Context context) {
		return new Conversation(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, System.currentTimeMillis()));
		JSONArray saved = new JSONArray();
		for (Reply r : replies) {
			JSONObject o = new JSONObject();
			o.put("content", r.content);
			o.put("time", r.time);
			saved.add(o);
		}
		prefs.edit().putString("replies", saved.toJSONString()).apply();
	}

	public void sync(SyncListener listener) {
		int synced = Math.min(prefs.getInt("synced", 0), replies.size());
		List<Reply> fresh = new ArrayList<Reply>(replies.subList(synced, replies.size()));
		prefs.edit().putInt("synced", replies.size()).apply();
		listener.onReceiveDevReply(new ArrayList<DevReply>());
		listener.onSendUserReply(fresh);
	}
}
