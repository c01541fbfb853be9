package cn.quavilix.contacts.vcard;

import java.util.List;
import java.util.Map;

/**
 * Guesses the type of a vCard file from its VERSION lines and its charset from the first CHARSET
 * parameter.
 */
public class VCardSourceDetector implements VCardInterpreter {
	private int mType;
	private String mCharset;

	/** The type of the version read, or 0 when no VERSION line was seen. */
	public int getEstimatedType() {
		return mType;
	}

	/** The first CHARSET parameter read, or null when there was none. */
	public String getEstimatedCharset() {
		return mCharset;
	}

	@Override
	public void startEntry() {
	}

	@Override
	public void endEntry() {
	}

	@Override
	public void property(String name, Map<String, List<String>> params, String rawValue) {
		if ("VERSION".equals(name)) {
			mType = VCardConfig.getVCardTypeFromString("3.0".equals(rawValue.trim()) ? "v30_generic" : "v21_generic");
		}
		if (mCharset == null && params.containsKey("CHARSET")) {
			mCharset = params.get("CHARSET").get(0);
		}
	}
}
