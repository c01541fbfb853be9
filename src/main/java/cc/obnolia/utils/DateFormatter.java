/*
 * Formats epoch milliseconds as local-time "yyyy-MM-dd HH:mm:ss" text, building a new formatter on
 * every call.
 */
package cc.obnolia.utils;

import java.text.SimpleDateFormat;

public final class DateFormatter {
	public static String format2(long paramLong) {
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return localSimpleDateFormat.format(Long.valueOf(paramLong));
	}
}
