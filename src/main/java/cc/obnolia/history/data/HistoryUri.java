/*
 * Holds the content URI for the whole history table, which the provider matches as code 1.
 */
package cc.obnolia.history.data;

import android.net.Uri;

public final class HistoryUri {
	public static final Uri HISTORY_URI = Uri.parse("content://cc.obnolia.provider.history/history");
}
