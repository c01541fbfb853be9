package cc.obnolia.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The message channel of a direct (same Wi-Fi) connection, in place of the cloud relay: the
 * browser's messages come into the inbox and go onto the bus as ServiceMessages; the phone's
 * messages wait in the outbox until the browser polls them.
 */
public final class LocalChannel {
	private static final LocalChannel INSTANCE = new LocalChannel();

	public boolean ready = false;
	private volatile boolean enabled = false;
	private final LinkedBlockingQueue<String> outbox = new LinkedBlockingQueue<String>();
	private LocalBroadcastManager broadcastManager;

	public static LocalChannel getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** A message from the browser: one JSON object, or an array of JSON object strings. */
	public void offerInMailbox(String json) {
		Object value = JSON.parse(json);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.size(); i++) {
				dispatch(JSON.parseObject((String) array.get(i)));
			}
		} else if (value instanceof JSONObject) {
			dispatch((JSONObject) value);
		}
	}

	private void dispatch(JSONObject message) {
		ServiceMessage msg = WebMessages.requestFromMap(message);
		if (msg != null) {
			Intent intent = new Intent("cn.beancloud.channel.services");
			intent.putExtra("type", msg);
			broadcastManager.sendBroadcast(intent);
		}
	}

	public void postToOutMailbox(String message) {
		outbox.offer(message);
	}

	/**
	 * Waits up to 10 s for the phone's next message, then hands over all that wait, as a JSON
	 * array of strings ("[]" when none came).
	 */
	public String pollMessage() {
		List<String> messages = new ArrayList<String>();
		try {
			String first = outbox.poll(10, TimeUnit.SECONDS);
			if (first != null) {
				messages.add(first);
				outbox.drainTo(messages);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return JSON.toJSONString(messages);
	}
}
