package cc.obnolia.zxing;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decode hints a SCAN intent carries as extras named after the hint (TRY_HARDER, PURE_BARCODE,
 * ...): a flag hint is on when present, the others take the extra's value when of the hint's type.
 */
public final class IntentDecodeHints {
	private IntentDecodeHints() {
	}

	public static Map<DecodeHintType, Object> parseDecodeHints(Intent intent) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return hints;
		}
		for (DecodeHintType type : DecodeHintType.values()) {
			Object value = extras.get(type.name());
			if (value == null || type == DecodeHintType.NEED_RESULT_POINT_CALLBACK) {
				continue;
			}
			if (type.getValueType() == Void.class) {
				hints.put(type, Boolean.TRUE);
			} else if (type.getValueType().isInstance(value)) {
				hints.put(type, value);
			}
		}
		return hints;
	}
}
