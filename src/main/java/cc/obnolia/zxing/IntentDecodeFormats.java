package cc.obnolia.zxing;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The formats a SCAN intent asks for: SCAN_FORMATS (comma-separated names) or SCAN_MODE
 * QR_CODE_MODE; null leaves the default.
 */
public final class IntentDecodeFormats {
	private IntentDecodeFormats() {
	}

	public static Collection<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formats = intent.getStringExtra("SCAN_FORMATS");
		if (formats != null) {
			Collection<BarcodeFormat> result = EnumSet.noneOf(BarcodeFormat.class);
			for (String name : formats.split(",")) {
				result.add(BarcodeFormat.valueOf(name.trim()));
			}
			return result;
		}
		return "QR_CODE_MODE".equals(intent.getStringExtra("SCAN_MODE")) ? EnumSet.of(BarcodeFormat.QR_CODE) : null;
	}
}
