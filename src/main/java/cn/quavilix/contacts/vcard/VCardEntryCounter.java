package cn.quavilix.contacts.vcard;

import java.util.List;
import java.util.Map;

/**
 * The import's first pass: reads a file through and keeps nothing.
 */
public class VCardEntryCounter implements VCardInterpreter {
	@Override
	public void startEntry() {
	}

	@Override
	public void endEntry() {
	}

	@Override
	public void property(String name, Map<String, List<String>> params, String rawValue) {
	}
}
