package cc.obnolia.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The message channel between the phone and a PC browser on the web server: the inbox takes the
 * PC's messages and puts them on the bus as the remote poll does; the outbox holds the phone's
 * messages until the PC fetches them.
 */
public final class LocalChannel {

	private static final LocalChannel INSTANCE = new LocalChannel();

	public boolean ready;
	private boolean enabled;
	private PollWorker inbox;
	private final LinkedBlockingQueue<String> outbox = new LinkedBlockingQueue<String>();

	public static LocalChannel getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		inbox = new PollWorker(context, null);
	}

	/** A PC message: one JSON object, or an array of JSON strings. */
	public void offerInMailbox(String message) {
		PollWorker.dispatchResponse(inbox, message);
	}

	public void postToOutMailbox(String message) {
		outbox.offer(message);
	}

	/** Waits up to 10 s for the phone's messages and gives them as a JSON array of strings. */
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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
