package cc.obnolia.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages that keep the PC's view of a document in step with the phone's, in the same
 * {"type", "data", "datetime"} envelope as WebMessages.
 */
public final class ChannelUtils {

	/** The page shown on the phone, x, and the offset in it, y. */
	public static String syncCoordinates(String x, String y) {
		return envelope("pdfSync", "x", x, "y", y);
	}

	/** The phone has closed the document. */
	public static String syncExit() {
		return envelope("pdfExit");
	}

	private static String envelope(String type, String... fields) {
		try {
			JSONObject data = new JSONObject();
			for (int i = 0; i < fields.length; i += 2) {
				data.put(fields[i], fields[i + 1]);
			}
			return new JSONObject().put("type", type).put("data", data)
					.put("datetime", System.currentTimeMillis()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
