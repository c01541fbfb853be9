package cc.obnolia.messages.smsReceiveListener;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS provider; each inbox message newer than the last one seen goes to the handler
 * as {address, body, date}.
 */
public class SmsObserver extends ContentObserver {
	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	private final ContentResolver resolver;
	private final Handler handler;
	private long lastId;

	public SmsObserver(ContentResolver resolver, Handler handler) {
		super(handler);
		this.resolver = resolver;
		this.handler = handler;
		lastId = read(0, false);
	}

	@Override
	public void onChange(boolean selfChange) {
		lastId = read(lastId, true);
	}

	/** Reads the messages after the given id, hands them on if asked, and returns the newest id. */
	private long read(long after, boolean send) {
		Cursor cursor = resolver.query(INBOX, new String[] { "_id", "address", "body", "date" }, "_id>?",
				new String[] { String.valueOf(after) }, "_id");
		if (cursor == null) {
			return after;
		}
		try {
			while (cursor.moveToNext()) {
				after = cursor.getLong(0);
				if (send) {
					handler.obtainMessage(0, new String[] { cursor.getString(1), cursor.getString(2),
							cursor.getString(3) }).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
		return after;
	}
}
