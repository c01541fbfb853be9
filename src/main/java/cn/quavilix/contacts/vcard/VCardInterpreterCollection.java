package cn.quavilix.contacts.vcard;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Hands everything a parser reads on to several interpreters in turn.
 */
public class VCardInterpreterCollection implements VCardInterpreter {
	private final Collection<VCardInterpreter> mInterpreters;

	public VCardInterpreterCollection(Collection<VCardInterpreter> interpreters) {
		mInterpreters = interpreters;
	}

	public Collection<VCardInterpreter> getCollection() {
		return mInterpreters;
	}

	@Override
	public void startEntry() {
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.startEntry();
		}
	}

	@Override
	public void endEntry() {
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.endEntry();
		}
	}

	@Override
	public void property(String name, Map<String, List<String>> params, String rawValue) {
		for (VCardInterpreter interpreter : mInterpreters) {
			interpreter.property(name, params, rawValue);
		}
	}
}
