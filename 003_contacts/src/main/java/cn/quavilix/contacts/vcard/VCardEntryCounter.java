package cn.quavilix.contacts.vcard;

import java.util.List;
import java.util.Map;

/**
 * Counts the vCards a parser reads.
 */
public class VCardEntryCounter implements VCardInterpreter {
	private int mCount;

	public int getCount() {
		return mCount;
	}

	@Override
	public void startEntry() {
	}

	@Override
	public void endEntry() {
		mCount++;
	}

	@Override
	public void property(String name, Map<String, List<String>> params, String rawValue) {
	}
}
